/*
 * A horizontal picker bar: icons sit in a row, with a highlight cursor laid over them that the
 * user drags by touch to choose one. Each touch down or move repositions the cursor under the
 * finger and works out which item lies beneath it. On release, select() starts an
 * AFSelectorAnimation toward that item. When the animation ends, the item's selected icon is
 * shown, the menu slides out and the listener may get onMenuSelectItem. Items live in _items,
 * while their ImageViews alternate with 1px separators in _itemContainer, so item i is child 2i.
 * enableMenu and disableMenu slide the bar in and out unless allowShowHide(false) pins it visible.
 */
package com.ralvavan.avecomics.phone.selectormenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.animation.Animations;

import java.util.Vector;

/**
 * represente une sorte de menu qui peut utiliser afin qu'un lecteur puisse
 * st´lectionner une page de magazine comics
 * 
 */
public class AFSelectorMenu extends FrameLayout implements View.OnFocusChangeListener, Animation.AnimationListener
{
    private boolean DEBUG = false;

    /** largeur des bordures de chaques items */
    private int _sizeBetweenItems = 1;

    // A hanlder
    public Handler _mHandler;

    // Linearlayout pour contenir les différentes vignettes
    private LinearLayout _itemContainer;

    // cursor
    private int _currentSelection = 0;
    /**
     * Position the menu returns to after each slide-out. Only setDefaultSelection assigns it, and
     * ACTION_UP compares against it to decide whether onMenuSelectItem will fire.
     */
    private int _previousSelection = 0;
    /**
     * Left padding that display() applies to _selectorCursor, which makes it the cursor's x offset
     * in pixels.
     */
    public int _currentCursorPadding = 0;
    /**
     * Starts at 64dp, and addItem then sets it equal to the item width. setItemWidth leaves it
     * unchanged.
     */
    private int _cursorWidth;
    /**
     * Added to the FrameLayout after _itemContainer, so it draws on top of the icons.
     */
    private RelativeLayout _selectorCursor;
    private ImageView _selectorCursorBg;
    private ImageView _selectorCursorImg;

    // contexte
    private Context _mContext;

    // will hide or show menu on focus change
    private boolean _isShowHideAllowed = true;

    /**
     * Read once in the constructor. addItem splits this width among the items.
     */
    private int screenWidth;
    /** largeur d'un item */
    private int _itemWidth;

    /**
     * Non-null only while a cursor animation is running, so that animRelease can stop it before
     * starting another.
     */
    private AFSelectorAnimation _currentAnimation = null;

    /**
     * Same order as the icon children of _itemContainer; reset() rebuilds the views from this
     * list.
     */
    private Vector<SelectorItem> _items = null;

    /**
     * Listenner ou listenner of the AFSelectorMenu
     */
    private AFSelectorMenuListener _mlistener;

    /**
     * The context must be an Activity, because it is cast to one to read the display metrics; any
     * other context throws ClassCastException.
     */
    public AFSelectorMenu(Context aContext)
    {
        super(aContext);

        setOnFocusChangeListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setBackgroundResource(R.drawable.avecomics_phone_menu_background);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) aContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;

        // convert dpi to px hardcoded value (64).
        _itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, outMetrics);
        _cursorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, outMetrics);

        if (DEBUG)
        {
            Log.d("selector constructor", "create");
        }

        _mContext = aContext;

        _mHandler = new Handler();

        // container to hold (into horizontal layout) each item
        _itemContainer = new LinearLayout(_mContext);
        _itemContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        // Orientation horizontal.
        _itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        _itemContainer.setGravity(Gravity.CENTER);

        addView(_itemContainer);

        // the cursor hold the bg & on ground button
        _selectorCursor = new RelativeLayout(_mContext);
        _selectorCursor.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        _selectorCursor.setPadding(0, 0, 0, 0);
        _selectorCursor.setGravity(Gravity.CENTER_HORIZONTAL);

        // Background picture of cursor.
        _selectorCursorBg = new ImageView(_mContext);
        _selectorCursorBg.setLayoutParams(new RelativeLayout.LayoutParams(_cursorWidth,
                RelativeLayout.LayoutParams.FILL_PARENT));
        _selectorCursorBg.setScaleType(ScaleType.FIT_XY);
        _selectorCursorBg.setPadding(0, 0, 0, 0);
        _selectorCursorBg.setImageResource(R.drawable.avecomics_phone_light);
        _selectorCursor.addView(_selectorCursorBg);

        // On ground picture of cursor.
        _selectorCursorImg = new ImageView(_mContext);
        _selectorCursorImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        _selectorCursorImg.setScaleType(ScaleType.CENTER_INSIDE);
        _selectorCursorImg.setPadding(0, 0, 0, 0);
        _selectorCursor.addView(_selectorCursorImg);

        _currentCursorPadding = 0;

        addView(_selectorCursor);

        _items = new Vector<AFSelectorMenu.SelectorItem>();
        // With no items yet, this only clears the container and sizes the cursor background.
        reset();

        // listener poir le touch afin de pouvoir deplacer le menu
        setOnTouchListener(menuTouchListener);
    }

    /**
     * Passing false also makes the menu visible now, and setVisibility then keeps it visible until
     * this is called with true.
     */
    public void allowShowHide(boolean isAllowed)
    {
        _isShowHideAllowed = isAllowed;

        if (!_isShowHideAllowed)
            setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility)
    {
        // While show/hide is disallowed, every request, including disableMenu's INVISIBLE, is
        // turned into VISIBLE.
        super.setVisibility(!_isShowHideAllowed ? VISIBLE : visibility);

    }

    /**
     * bind all resource
     */
    public void bindAllResources()
    {

        // Hardcode ressource id.
        setBackgroundResource(R.drawable.avecomics_phone_menu_background);

        _selectorCursorBg.setImageResource(R.drawable.avecomics_phone_light);

        // Reloads the normal drawable of every icon, then the selected drawable of the current
        // one, undoing unbindAllResources.
        setIconSelected(_currentSelection);
    }

    /**
     * unbind all resource
     */
    public void unbindAllResources()
    {
        setBackgroundDrawable(null);

        _selectorCursorBg.setImageDrawable(null);

        for (int i = 0; i < _items.size(); i++)
        {
            // Only icon children are cleared; the separators at odd indexes carry a colour, not a
            // drawable.
            ImageView item = (ImageView) _itemContainer.getChildAt(itemIndexInViewHierarchy(i));
            // Be careful, if unbind the item too, item not unbinded !!
            item.setImageDrawable(null);
        }
    }

    /**
     * Add an item to this menu.
     * 
     * @param aDrawable
     *            the drawable to display
     * @param aName
     *            the name of the item.
     */
    public void addItem(int aDrawable, int aSelectedDrawableId, String aName)
    {

        if (DEBUG)
        {
            Log.d("selector", "add item : " + aName);
        }

        SelectorItem tmp = new SelectorItem(aDrawable, aName);
        tmp.setSelectedDrawableID(aSelectedDrawableId);
        _items.add(tmp);

        // Each item gets an equal share minus one separator width. Example: screenWidth 1080 with
        // 4 items gives 1080/4 − 1 = 269px for both item and cursor.
        _itemWidth = (screenWidth / _items.size()) - _sizeBetweenItems;
        _cursorWidth = _itemWidth;

        // Every icon view is recreated at the new width, so any selected icon shown before reverts
        // to its normal drawable.
        reset();
    }

    private void reset()
    {
        if (DEBUG)
        {
            Log.d("selector", "reset");
        }

        // remove all item first
        _itemContainer.removeAllViews();

        for (int i = 0; i < _items.size(); i++)
        {
            ImageView tmpImage = new ImageView(_mContext);
            tmpImage.setImageDrawable(getContext().getApplicationContext().getResources()
                    .getDrawable(_items.get(i).getDrawableId()));
            tmpImage.setLayoutParams(new TableRow.LayoutParams(_itemWidth, TableRow.LayoutParams.WRAP_CONTENT));

            tmpImage.setScaleType(ScaleType.CENTER_INSIDE);
            tmpImage.setBackgroundColor(Color.TRANSPARENT);

            // A separator goes before every item except the first, which keeps item i at child
            // index 2i.
            if (i != 0)
            {
                // add a marge between ietms
                View marge = new View(_mContext);
                marge.setLayoutParams(new TableRow.LayoutParams(_sizeBetweenItems, TableRow.LayoutParams.FILL_PARENT));
                marge.setBackgroundColor(Color.argb(50, 0, 0, 0));
                _itemContainer.addView(marge);
            }

            _itemContainer.addView(tmpImage);
        }

        // force cursor width
        _selectorCursorBg.setLayoutParams(new RelativeLayout.LayoutParams(_cursorWidth,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Reset disable icon.
     */
    public void resetAllItemPictures()
    {
        // Puts the normal drawable back on every item, which clears the selected-state icon.
        for (int i = 0; i < _items.size(); i++)
        {
            ImageView item = (ImageView) _itemContainer.getChildAt(itemIndexInViewHierarchy(i));

            item.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(
                    _items.get(i).getDrawableId()));
        }
    }

    /**
     * select a specific items
     * 
     * @param aSelected
     *            index of the item
     * @param aCallListener
     *            call the listener
     */
    public void select(int aSelected, boolean aCallListener)
    {
        // When the menu is not visible the call does nothing, and neither listener callback fires.
        if (getVisibility() == VISIBLE)
        {
            _currentSelection = aSelected;

            if (_mlistener != null)
                _mlistener.onMenuTouchUp(aSelected);

            // The cursor is centred on item aSelected. With 269px items and a 269px cursor,
            // selecting 2 gives 270·2 + (134+1) − 134 = 541. The value is clamped at 0.
            animRelease(Math.max(0, ((_itemWidth + _sizeBetweenItems) * aSelected) + (_itemWidth / 2 + _sizeBetweenItems)
                    - _cursorWidth / 2), aCallListener);
        }
    }

    private void cursorOver(int aSelected)
    {
        if (_mlistener != null)
            _mlistener.onMenuCursorOver(aSelected);
    }

    /**
     * return the width of an Items
     * 
     * @return
     */
    public int getItemWidth()
    {
        return _itemWidth;
    }

    /**
     * define the new item width and rebuild the items
     * 
     * @param aItemWidth
     */
    public void setItemWidth(int aItemWidth)
    {
        _itemWidth = aItemWidth;

        reset();
    }

    public void display()
    {
        _selectorCursor.setPadding(_currentCursorPadding, 0, 0, 0);
    }

    /**
     * Get the index of the item in the view hierarchy.
     * 
     * @param aItemIndex
     *            the item index.
     * @return the item index in the view hierarchy.
     */
    private int itemIndexInViewHierarchy(int aItemIndex)
    {
        // Skips the separators, so item 3 is child 6.
        return aItemIndex * 2;
    }

    /**
     * set the item selected by default
     * 
     * @param aSelect
     */
    public void setDefaultSelection(int aSelect)
    {
        setIconSelected(aSelect);

        // Same centring formula as select(), but the cursor jumps straight there without
        // animation.
        _currentCursorPadding = ((_itemWidth + _sizeBetweenItems) * aSelect) + (_itemWidth / 2 + _sizeBetweenItems)
                - _cursorWidth / 2;
        display();
        _currentSelection = aSelect;
        _previousSelection = aSelect;
    }

    private void setIconSelected(int aSelect)
    {
        resetAllItemPictures();
        ImageView selectedIcon = (ImageView) _itemContainer.getChildAt(itemIndexInViewHierarchy(aSelect));
        // getChildAt returns null for an index past the last child, for example when there are no
        // items yet.
        if (selectedIcon != null)
        {
            selectedIcon.setImageDrawable(getContext().getApplicationContext().getResources().getDrawable(
                    _items.get(aSelect).getSelectedDrawableID()));
        }
    }

    private void animRelease(int aTo, final boolean aCallListener)
    {
        if (_currentAnimation != null)
            _currentAnimation.stopAnimation();

        // Moves from the cursor's current padding to the target padding.
        _currentAnimation = new AFSelectorAnimation(this, _currentCursorPadding, aTo, 1 * 0.1f);
        _currentAnimation.setOnAnimationEnd(new Runnable()
        {
            @Override
            public void run()
            {

                // The reference is cleared first so that a later animRelease does not stop an
                // animation that has already finished. The icon is then highlighted before
                // disableMenu hides the bar.
                _currentAnimation = null;
                setIconSelected(_currentSelection);
                disableMenu();

                if (aCallListener && _mlistener != null)
                {
                    _mlistener.onMenuSelectItem(_currentSelection);
                }
            }
        });
        _currentAnimation.startAnimation();
    }

    /**
     * One menu entry: the drawable shown normally, the drawable shown when selected, and a name.
     * Both ids default to -1 until set.
     */
    private class SelectorItem
    {
        private int _drawableId = -1;
        private String _name = "";
        private int _selectedDrawableID = -1;

        public SelectorItem(int aDrawable, String aName)
        {

            setDrawableId(aDrawable);

            setName(aName);
        }

        public void setDrawableId(int aDrawableId)
        {
            _drawableId = aDrawableId;
        }

        public int getDrawableId()
        {
            return _drawableId;
        }

        public void setName(String aName)
        {
            _name = aName;
        }

        public void setSelectedDrawableID(int aSelectedDrawableID)
        {
            _selectedDrawableID = aSelectedDrawableID;
        }

        public int getSelectedDrawableID()
        {
            return _selectedDrawableID;
        }

    }

    /**
     * Sets the foreground image of the cursor, drawn over its light background.
     */
    public void setCursorRessourceId(int aRessourceId)
    {
        _selectorCursorImg.setImageDrawable(getContext().getApplicationContext().getResources()
                .getDrawable(aRessourceId));
    }

    public void setListener(AFSelectorMenuListener aListener)
    {
        _mlistener = aListener;
    }

    public AFSelectorMenuListener getListener()
    {
        return _mlistener;
    }

    //
    // LISTENER MENU
    //

    public interface AFSelectorMenuListener
    {
        public void onMenuCursorOver(int aIndex);

        public void onMenuTouchUp(int aIndex);

        public void onMenuSelectItem(int aIndex);

        public void onMenuHide();
    }

    /**
     * tell it the menu is actived or not
     */
    private boolean _isMenuActived = false;

    public boolean isMenuActived()
    {
        return _isMenuActived;
    }

    /**
     * Reattaches the touch listener that disableMenu removed, then takes focus, so that losing
     * focus later hides the menu again.
     */
    public void enableMenu()
    {
        setOnTouchListener(menuTouchListener);

        setVisibility(VISIBLE);
        requestFocus();
        _isMenuActived = true;
        Animation animation = Animations.inFromBottomAnimation();

        animation.setFillAfter(true);
        this.startAnimation(animation);

    }

    /**
     * onMenuHide fires even when hiding is disallowed. In that case the menu stays visible and
     * active.
     */
    public void disableMenu()
    {
        if (_mlistener != null)
            _mlistener.onMenuHide();

        if (_isShowHideAllowed)
        {
            _isMenuActived = false;
            Animation animation = Animations.outToBottomAnimation();

            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            this.startAnimation(animation);

            // Visibility changes immediately while the slide-out plays; onAnimationEnd sets
            // INVISIBLE again and restores the cursor.
            setVisibility(INVISIBLE);
            // Stops further touches from moving the cursor until enableMenu.
            setOnTouchListener(null);
        }
    }

    /**
     * listenner to manager touch
     */
    private OnTouchListener menuTouchListener = new OnTouchListener()
    {
        @Override
        public synchronized boolean onTouch(View v, MotionEvent event)
        {
            // A new touch first clears the highlighted icon, then falls into the move branch below
            // to place the cursor.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                resetAllItemPictures();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (DEBUG)
                {
                    Log.d("selector", "on Move or down event value = " + event.getX());
                }
                // The cursor is centred under the finger, with its left edge kept no lower than
                // the first item's centred position (1px when cursor and item widths match).
                _currentCursorPadding = (int) Math.max(_itemWidth / 2 + _sizeBetweenItems - _cursorWidth / 2,
                        (event.getX() - _cursorWidth / 2));

                display();

                // The item index is found from the cursor centre. Example: finger at x=600 with
                // 269px items gives padding 466, and (466 + 134.5 − 0.5) / 270 ≈ 2.22, so item 2.
                int selected = (int) Math.floor(((1f * _currentCursorPadding) + (_cursorWidth / 2f) - (_sizeBetweenItems / 2f))
                        / ((1f * _sizeBetweenItems) + _itemWidth));

                // A finger past the last item selects the last item.
                selected = (int) Math.min(_items.size() - 1, selected);

                if (selected != _currentSelection)
                {
                    _currentSelection = selected;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // Only moves report hover; the initial down does not.
                    cursorOver(selected);
                }

            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Uses the padding left by the last down or move event, since the release position
                // itself is not read.
                int selected = (int) Math.min(_items.size() - 1,
                        Math.floor(((1f * _currentCursorPadding) + (_cursorWidth / 2f) - (_sizeBetweenItems / 2f))
                                / ((1f * _sizeBetweenItems) + _itemWidth)));

                // onMenuSelectItem fires only when the released item differs from
                // _previousSelection; onMenuTouchUp fires either way.
                select(selected, selected != _previousSelection);
            }

            return true;
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        Log.e("AFSelectorMenu", "onFocusChange : " + hasFocus);
        // Losing focus hides the menu, which is why enableMenu requests focus.
        if (!hasFocus)
            disableMenu();
    }

    @Override
    public void onAnimationStart(Animation aAnimation)
    {
    }

    @Override
    public void onAnimationEnd(Animation aAnimation)
    {
        setVisibility(INVISIBLE);

        // After sliding out, the cursor and highlighted icon return to _previousSelection.
        setDefaultSelection(_previousSelection);
    }

    @Override
    public void onAnimationRepeat(Animation aAnimation)
    {

    }
}
