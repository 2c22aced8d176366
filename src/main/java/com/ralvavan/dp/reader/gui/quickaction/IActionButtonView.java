package com.ralvavan.dp.reader.gui.quickaction;

/**
 * 
 * Interface used to dissociate the GUI from the Presenter.
 *
 */
public interface IActionButtonView {

    /**
     * This interface define the way to interact with teh quick action button.
     */
    static public interface InteractionListener {

        /**
         * Called when the user press the bookmark button to change the state of the page.
         */
        void onToggle();
    }

    /** Show the button bookmark. */
    void show();

    /** Mark the button as active/checked or not. */
    void checked(boolean value);

    /**
     * Specify a listener to receive actions from the button.
     * 
     * @param listener listener to add.
     */
    void addInteractionListener(InteractionListener listener);
}
