package com.ralvavan.dp.reader.gui.quickaction;

/**
 *
 * Interface used to dissociate the GUI from the Presenter.
 *
 */
public interface IActionButtonsView {

    /**
     * Callbacks from the buttons to their listener. The view only reports the user's intent.
     * Bookmark and note state come back from the listener through isBookmarked and
     * setNumberOfNotes, so the view never changes that state itself.
     */
    public static interface InteractionListener {
        /**
         * Called when the use press the bookmark button to change the state of
         * the page.
         */
        void onToggleBookmark();

        /**
         * Called when the user press the notes button to change the state of
         * the page.
         */
        void onCreateNote();

        /**
         * Called when the user click on the gray bubble to show all notes.
         */
        void onShowNotes();

        /**
         * Called when the configuration is changed, nofitication find a good
         * place for its view.
         */
        void onConfigurationChanged();
    }

    /**
     * Specify the state of the bookmark action.
     * 
     * @param isBookmarked
     *            true if the action should be active
     */
    void isBookmarked(boolean isBookmarked);

    /**
     * Specify the count of annotation for the current page.
     * 
     * @param numberOfNotes
     *            count of annotations
     */
    void setNumberOfNotes(int numberOfNotes);

    /**
     * Specify a listener to receive actions from actions buttons.
     * 
     * @param listener
     *            listener to add.
     */
    void addInteractionListener(InteractionListener listener);

    /**
     * Remove a listener to receive actions from actions buttons.
     * 
     * @param listener
     *            listener to remove.
     */
    void removeInteractionListener(InteractionListener listener);

    /** Notify that the view is enabled. */
    void enable();

    /** Notify that the view is disabled. */
    void disable();

    /** Show the button quick action. */
    void show();
}
