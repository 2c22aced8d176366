/*
 * Copies every bookmark and note from the legacy ORMLite bookmark database into the current
 * annotation store, then deletes the legacy file. migrate reads all BookmarkIssue rows through
 * DatabaseHelper and SuperDao. It turns each issue's bookmarks and notes into Annotation objects
 * saved through AnnotationsEntities, and records one ReferenceCaches entry per issue. When the
 * legacy file is absent nothing happens, so calls after a finished run do nothing.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.oldbookmarks.database.DatabaseHelper;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

public class OldBookmarkMigration {
    public static void migrate(Context context) {
        if (DatabaseHelper.exists(context)) {
            List<BookmarkIssue> bookmarkIssues = DatabaseHelper.getInstance(context).getBookmarkIssueDao().fetchAll();

            AnnotationDataBridge _db = new AnnotationDataBridge(context.getApplicationContext());
            IAnnotationsEntities annotationsEntities = new AnnotationsEntities(_db);

            // Captured once so every annotation and cache entry from this run shares one creation
            // and modification timestamp.
            long migrationDate = System.currentTimeMillis();

            for(BookmarkIssue issue : bookmarkIssues) {
                for(Bookmark bookmark : issue.getBookmarks()) {
                    Annotation annotation = new Annotation();

                    annotation.setType(AnnotationTypeEnum.BOOKMARK);
                    // The path is article/page/0: for article 12, page 3 it is "12/3/0" and the id
                    // becomes "BOOKMARK#12/3/0", so the id depends only on article and page, not
                    // on the issue.
                    annotation.setPath(String.format("%d/%d/0", bookmark.getArticleId(), bookmark.getPageId()));
                    annotation.setId("BOOKMARK#" + annotation.getPath());
                    annotation.setTitle(bookmark.getTitle());
                    annotation.setIssueId(issue.getId());
                    annotation.setModificationDate(migrationDate);
                    annotation.setCreationDate(migrationDate);
                    annotation.setUserId("");

                    annotationsEntities.getAnnotationRepository().save(annotation);
                }

                // One-based note counter per issue; it feeds both the note id and the title
                // suffix, so the first note is numbered 1.
                int i = 0;
                for (BookmarkNote note : issue.getBookmarkNotes()) {
                    i++;
                    Annotation annotation = new Annotation();

                    annotation.setType(AnnotationTypeEnum.NOTE);
                    annotation.setPath(String.format("%d/%d/0", note.getArticleId(), note.getPageId()));
                    // Name-based UUID from issue id, counter and path, so the same note in the
                    // same position always maps to the same id, while two notes on one page still
                    // differ through the counter.
                    annotation.setId(UUID.nameUUIDFromBytes(("NOTE#" + issue.getId() + "#" + i + "#" + annotation.getPath()).getBytes(Charset.forName("UTF-8"))).toString());
                    annotation.setTitle(context.getResources().getString(R.string.afdpreaderengine_annotation_note) + " " + i);
                    annotation.setNote(note.getText());
                    annotation.setIssueId(issue.getId());
                    annotation.setModificationDate(migrationDate);
                    annotation.setCreationDate(migrationDate);
                    annotation.setUserId("");

                    annotationsEntities.getAnnotationRepository().save(annotation);
                }

                // Written after the issue's annotations, one entry per issue, keyed by the issue
                // id and this app's package name.
                ReferenceCaches cache = new ReferenceCaches();
                cache.setModificationDate(migrationDate);
                cache.setAppId(context.getApplicationContext().getPackageName());
                cache.setRefId(issue.getId());
                annotationsEntities.getReferenceCachesRepository().save(cache);
            }
            
            // Runs only after every issue is saved, so an exception thrown in the loop leaves the
            // legacy file in place for the next call.
            DatabaseHelper.delete(context);
        }
    }
}
