/*
 * Maps a cursor position on a PDF page to the character index where a text selection should
 * extend. getIndex takes a reference character (the excerpt's first for FORWARD, its last for
 * BACKWARD) and converts its box to device coordinates. It then asks the subclass for rectangles
 * around the cursor and an order to try them in. findInWidenedRect queries the helper for text
 * segments in each rectangle in that order and returns the first index the subclass's findIndex
 * accepts. The rectangles and order are kept in instance fields between these steps, so each call
 * overwrites the state left by the previous one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper.Segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FoxitTextSelectionSegmentFinder implements SelectionFinder {

    /**
     * Keys for the SparseArray built by buildRects and the values listed by order; they also serve
     * as switch labels in findIndex, so they must stay distinct compile-time constants.
     */
    protected final int TOP_LEFT = 0;
    protected final int TOP_RIGHT = 1;
    protected final int BOTTOM_LEFT = 2;
    protected final int BOTTOM_RIGHT = 3;

    /**
     * Both fields are rewritten by every getIndex call that reaches a char box, and read only by
     * findInWidenedRect during that same call.
     */
    private SparseArray<Rect> _surroundingRects;
    private List<Integer> _order;

    /**
     * Returns -1 when the excerpt is null, when the helper has no box for the reference character,
     * or when order returns null. FORWARD uses the top-left corner of the start character as
     * reference; BACKWARD uses the bottom-right corner of the end character.
     */
    @Override
    public int getIndex(TextExcerpt excerpt, PointF devicePosition, SelectionDirection direction, PDFTextHelper helper) {
        int result = -1;
        if (excerpt != null) {
            SegmentFinderInfo info = new SegmentFinderInfo();
            info.direction = direction;
            info.helper = helper;
            info.excerpt = excerpt;
            RectF box;
            if (direction == SelectionDirection.FORWARD) {
                box = helper.getCharBox(excerpt.getStartIndex());
            } else {
                box = helper.getCharBox(excerpt.getEndIndex());
            }
            if (box != null) {
                info.pdfLeftReference = new PointF(box.left, box.top);
                info.pdfRightReference = new PointF(box.right, box.bottom);
                // Return values are ignored; buildRects later subtracts pdfRightReference from the
                // device cursor position, so from here on these points are used as device
                // coordinates.
                helper.convertFromPDFToDevicePosition(info.pdfLeftReference);
                helper.convertFromPDFToDevicePosition(info.pdfRightReference);
                if (direction == SelectionDirection.FORWARD) {
                    // The casts truncate toward zero, so a reference at x 12.9 becomes 12.
                    info.reference = new Point((int) info.pdfLeftReference.x, (int) info.pdfLeftReference.y);
                } else {
                    info.reference = new Point((int) info.pdfRightReference.x, (int) info.pdfRightReference.y);
                }
                info.cursorPosition = new Point((int) devicePosition.x, (int)devicePosition.y);

                // Both hook results are stored before the search; a null order means the reference
                // and cursor layout is not handled, and -1 is returned.
                _surroundingRects = buildRects(info);
                _order = order(info);

                if (_order != null) {
                    result = findInWidenedRect(info);
                }
            }
        }

        return result;
    }

    /**
     * Tries rectangles in the subclass order and stops at the first one yielding an index. Keys
     * absent from the SparseArray are skipped, as are rectangles for which the helper returns no
     * segments. For example, with a reference above and left of the cursor, the horizontal finder
     * searches TOP_LEFT before the right-hand quadrants.
     */
    private int findInWidenedRect(SegmentFinderInfo info) {
        int index = -1;
        for (int i = 0; i < _order.size(); i++) {
            int orderValue = _order.get(i);
            Rect currentRect = _surroundingRects.get(orderValue, null);
            if (currentRect != null) {
                Segment[] segments = info.helper.getSegments(currentRect);
                if (segments != null) {
                    index = findIndex(info, orderValue, segments);
                    if (index != -1) {
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * buildRects supplies the search areas keyed by the corner constants, order lists which keys
     * to try first, and findIndex turns the segments found in one area into a character index or
     * -1.
     */
    abstract protected SparseArray<Rect> buildRects(SegmentFinderInfo info);
    abstract protected List<Integer> order(SegmentFinderInfo info);
    abstract protected int findIndex(SegmentFinderInfo info, int rectIndex, Segment[] segments);

    /**
     * Mutable carrier filled once per getIndex call and passed unchanged to every hook.
     */
    public static class SegmentFinderInfo {
        public Point reference;
        public Point cursorPosition;
        public SelectionDirection direction;
        public PointF pdfLeftReference;
        public PointF pdfRightReference;
        public PDFTextHelper helper;
        public TextExcerpt excerpt;
    }

    /**
     * SegmentFinder used to split an horizontal text
     */
    public static class HorizontalIndexFinder extends FoxitTextSelectionSegmentFinder {

        /**
         * Fixed vertical extent of each quadrant; only the width grows with the distance between
         * the cursor and the reference.
         */
        protected final int RECT_HEIGHT = 20;
        protected final int MIN_RECT_WIDTH = 30;

        /**
         * Builds four quadrants that meet at the cursor. Example: cursor (200,100) and
         * pdfRightReference.x 150 give a width of 50+30=80, so TOP_LEFT is (120,80,200,100) and
         * BOTTOM_RIGHT is (200,100,280,120).
         */
        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
            //For the width we need it to be at least long enough for the last letter to *touch* the cursor
            int rectWidth = (int)Math.abs(info.cursorPosition.x - info.pdfRightReference.x) + MIN_RECT_WIDTH;

            SparseArray<Rect> surroundingRects = new SparseArray<>();
            surroundingRects.append(TOP_LEFT, new Rect(info.cursorPosition.x - rectWidth, info.cursorPosition.y - RECT_HEIGHT, info.cursorPosition.x, info.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y - RECT_HEIGHT, info.cursorPosition.x + rectWidth, info.cursorPosition.y));
            surroundingRects.append(BOTTOM_LEFT, new Rect(info.cursorPosition.x - rectWidth, info.cursorPosition.y, info.cursorPosition.x, info.cursorPosition.y + RECT_HEIGHT));
            surroundingRects.append(BOTTOM_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y, info.cursorPosition.x + rectWidth, info.cursorPosition.y + RECT_HEIGHT));
            return surroundingRects;
        }

        /**
         * The four branches cover every sign combination, so a list is always returned; equal
         * coordinates fall into the first matching branch. Example: reference (50,40) and cursor
         * (200,100) match the first branch, which tries both left quadrants before the right ones.
         */
        @Override
        protected List<Integer> order(SegmentFinderInfo info) {
            Point ref = info.reference;
            Point cur = info.cursorPosition;

            List<Integer> order = null;
            if (ref.x <= cur.x && ref.y <= cur.y) {
                order = new ArrayList<>(Arrays.asList(TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT));
            } else if (ref.x >= cur.x && ref.y <= cur.y) {
                order = new ArrayList<>(Arrays.asList(TOP_RIGHT, BOTTOM_RIGHT, TOP_LEFT, BOTTOM_LEFT));
            } else if (ref.x >= cur.x && ref.y >= cur.y) {
                order = new ArrayList<>(Arrays.asList(BOTTOM_RIGHT, TOP_RIGHT, BOTTOM_LEFT, TOP_LEFT));
            } else if (ref.x <= cur.x && ref.y >= cur.y) {
                order = new ArrayList<>(Arrays.asList(BOTTOM_LEFT, TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT));
            }
            return order;
        }

        /**
         * Left quadrants keep the greatest last index over all segments; right quadrants keep the
         * smallest start index. Example: segments (index 10, length 5) and (20, 3) give 22 on the
         * left and 10 on the right, before the line adjustments below.
         */
        @Override
        protected int findIndex(SegmentFinderInfo info, int rectIndex, Segment[] segments) {
            int index = -1;
            for (Segment segment : segments) {
                switch (rectIndex) {
                    case TOP_LEFT:
                    case BOTTOM_LEFT:

                        //If we a moving from left to right, we want the closest generated character,
                        //which is the one with the greatest index
                        int c = segment.getIndex() + segment.getLength() - 1;
                        if (c > index) {
                            index = c;
                        }
                        break;
                    case TOP_RIGHT:
                    case BOTTOM_RIGHT:

                        //Same logic as above, but we do the reverse
                        //The closest character will be the one with the smallest index
                        c = segment.getIndex();
                        // This parses as (c < index && c >= 0) || index < 0, so the first segment
                        // always sets index, and a negative start never replaces an index already
                        // found.
                        if (c < index && c >= 0 || index < 0) {
                            index = c;
                        }

                        break;
                }
            }

            // Both line lookups run only after a character was found, so the helper is never asked
            // about -1.
            if (index != -1 && (rectIndex == TOP_LEFT || rectIndex == BOTTOM_LEFT) && info.direction == SelectionDirection.FORWARD) {
                //The character obtained that way would be at the *start* of the line. What we want it *the end* of the previous line
                index = info.helper.getLineLastIndexFor(index);
            }

            if (index != -1 && (rectIndex == TOP_RIGHT || rectIndex == BOTTOM_RIGHT) && info.direction == SelectionDirection.BACKWARD) {
                //On the contrary, if we are going from right to left, and the index found is on the right of the line, what we want is the index
                //of the first character of the line
                index = info.helper.getLineStartIndexFor(index);
            }

            return index;
        }
    }

    /**
     * SegmentFinder used to split an vertical text
     */
    public static class VerticalIndexFinder extends FoxitTextSelectionSegmentFinder {

        /**
         * The column height grows with the cursor's distance from the reference; the width stays
         * fixed.
         */
        protected final int MIN_RECT_HEIGHT = 30;
        protected final int RECT_WIDTH = 20;

        /**
         * Builds two columns that end at the cursor and extend upward only. Example: cursor y 300
         * and pdfRightReference.y 250 give a height of 50+30=80, so TOP_LEFT spans y 220 to 300
         * and x from cursor.x-20 to cursor.x.
         */
        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
            //For the height we need it to be at least long enough for the last letter to *touch* the cursor
            int yPos = (int) Math.abs(info.cursorPosition.y - info.pdfRightReference.y) + MIN_RECT_HEIGHT;

            SparseArray<Rect> surroundingRects = new SparseArray<Rect>();
            surroundingRects.append(TOP_LEFT, new Rect(info.cursorPosition.x - RECT_WIDTH,
                    info.cursorPosition.y - yPos, info.cursorPosition.x, info.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y - yPos,
                    info.cursorPosition.x + RECT_WIDTH, info.cursorPosition.y));

            return surroundingRects;
        }

        /**
         * Only a reference at or above the cursor (ref.y <= cur.y) is handled; a reference below
         * the cursor returns null, and getIndex then gives -1.
         */
        @Override
        protected List<Integer> order(SegmentFinderInfo info) {
            Point ref = info.reference;
            Point cur = info.cursorPosition;

            List<Integer> order = null;
            if (ref.x <= cur.x && ref.y <= cur.y) {
                order = new ArrayList<>(Arrays.asList(TOP_LEFT, TOP_RIGHT));
            } else if (ref.x >= cur.x && ref.y <= cur.y) {
                order = new ArrayList<>(Arrays.asList(TOP_RIGHT, TOP_LEFT));
            }

            return order;
        }

        /**
         * Expands every segment into single character indexes and keeps the valid one whose box's
         * bottom-centre is nearest the cursor. Ties keep the earlier index because the comparison
         * is strict. Example: with the cursor at (100,300), a character centred at (100,290) is 10
         * away and beats one at (130,300), which is 30 away.
         */
        @Override
        protected int findIndex(SegmentFinderInfo info, int rectIndex, Segment[] segments) {
            int index = -1;
            List<Integer> sIndexes = new ArrayList<>();
            for (Segment s : segments) {
                int tempIndex = s.getIndex();
                for (int i = 0; i < s.getLength(); i++, tempIndex++) {
                    sIndexes.add(tempIndex);
                }
            }

            //we need to search for the right index. The right index is the closest one to the cursor
            if (sIndexes.size() != 0) {
                // The start value is never compared with anything, because the index == -1 test
                // accepts the first measured character.
                double smallestDistance = 0;
                PointF newPoint;
                for (Integer charIndex : sIndexes) {
                    if (isValidIndex(info, charIndex)) {
                        RectF targetRectPage = info.helper.getCharBox(charIndex);
                        if (targetRectPage != null) {
                            RectF targetRectDevice = info.helper.convertRectFFromPageToDevice(targetRectPage);

                            //the point we use is at the middle of the bottom embedding the character
                            newPoint = new PointF(targetRectDevice.left + (targetRectDevice.right - targetRectDevice.left) / 2, targetRectDevice.bottom);
                            double distance = Math.sqrt(((info.cursorPosition.x - newPoint.x) * (info.cursorPosition.x - newPoint.x))
                                    + ((info.cursorPosition.y - newPoint.y) * (info.cursorPosition.y - newPoint.y)));
                            if (index == -1 || smallestDistance > distance) {
                                //the index found is the closest to the cursor point
                                index = charIndex;
                                smallestDistance = distance;
                            }
                        }
                    }
                }

                //We have to check that the index found is also part of the valid segment
                index = isValidIndex(info, index) ? index : -1;
            }

            return index;
        }

        /**
         * FORWARD accepts any index from the excerpt start onward; BACKWARD accepts any index up
         * to the excerpt end. -1 is always rejected, and no bound is checked on the opposite side.
         */
        private boolean isValidIndex(SegmentFinderInfo info, int index) {
            return index != -1
                    && ((info.direction == SelectionDirection.FORWARD && index >= info.excerpt.getStartIndex())
                    || (info.direction == SelectionDirection.BACKWARD && index <= info.excerpt.getEndIndex()));
        }
    }
}
