/*
 * Shows a horizontal strip of pager cells from an adapter, placing each built cell by translationX
 * from its index distance to the current cell times width plus margin, plus one shared drag
 * offset. Drags change that offset through dragBy, and settle chooses a neighbour or a return to
 * the current cell. goTo folds the index change into the offset, slides it back to zero, then
 * onArrived trims the built cells to the current one and its two neighbours, loads the current
 * cell if the owner allows, and notifies the owner and listeners. The inner PagerEventWell sends
 * each horizontal gesture to one target: the zoomed page, the spread, the nested strip or this
 * strip.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the cells of a pager. Only the current cell and its two neighbours exist;
 * they are placed side by side (right to left when reading is inversed) and follow the drag.
 */
public class PagerLayout extends FrameLayout {

    /**
     * goTo calls onScreenBeginSwitching before the offset changes, and onArrived calls
     * onScreenSwitched after the move; the well may be null when no gesture asked for the move.
     */
    public interface OnScreenSwitchListener {
        void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell eventWell);

        void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell eventWell);
    }

    /**
     * Length in milliseconds of the slide that brings the drag offset back to zero.
     */
    private static final int SNAP_DURATION = 300;
    /**
     * A fling faster than this, in either direction, moves to a neighbour whatever the dragged
     * distance.
     */
    private static final float FLING_VELOCITY = 800f;

    private final Pager _owner;
    private PagerAdapter _adapter;
    /**
     * Built cells keyed by item index; after each arrival only the current index and its two
     * neighbours remain.
     */
    private final SparseArray<LayoutPagerPage> _cells = new SparseArray<LayoutPagerPage>();
    private final List<OnScreenSwitchListener> _screenSwitchListeners = new ArrayList<OnScreenSwitchListener>();

    private int _current = 0;
    /**
     * Pixels added to every cell's translation; zero when the strip rests on _current, so
     * isDragged reads it directly.
     */
    private float _dragOffset = 0;
    private boolean _inversed = false;
    private boolean _elastic = false;
    private int _margin = 0;
    /**
     * The running slide, or null; both cancelSnap and the end listener clear it.
     */
    private ValueAnimator _snapAnimator;

    public PagerLayout(Context context, Pager owner) {
        super(context);
        _owner = owner;
    }

    /**
     * A listener added twice is kept once.
     */
    public void addOnScreenSwitchListener(OnScreenSwitchListener listener) {
        if (!_screenSwitchListeners.contains(listener))
            _screenSwitchListeners.add(listener);
    }

    /**
     * Cancelling first keeps a pending slide from calling onArrived for the old adapter's cells;
     * no cell is built until a later goTo or setCurrentWithoutLoad.
     */
    public void setAdapter(PagerAdapter adapter) {
        cancelSnap();
        removeAllCells();
        _adapter = adapter;
        _current = 0;
    }

    /**
     * Flipping the direction flips the sign of step, so the built cells are repositioned at once.
     */
    public void setInversed(boolean inversed) {
        _inversed = inversed;
        layoutCells();
    }

    public void setElastic(boolean elastic) {
        _elastic = elastic;
    }

    public void setMargin(int margin) {
        _margin = margin;
        layoutCells();
    }

    /**
     * Zero without an adapter, so every range check below rejects each index.
     */
    public int getCount() {
        return _adapter != null ? _adapter.getCount() : 0;
    }

    public int getCurrent() {
        return _current;
    }

    /**
     * @return the cell at the index, or null when it is not built
     */
    public LayoutPagerPage getCell(int index) {
        return _cells.get(index);
    }

    /**
     * @return the cell at the index, built if needed (null outside the range)
     */
    public LayoutPagerPage obtainCell(int index) {
        // This check also returns null when there is no adapter, so _adapter is only used when
        // set.
        if (index < 0 || index >= getCount())
            return null;
        LayoutPagerPage cell = _cells.get(index);
        if (cell == null) {
            // Cells fill the whole strip; only their translation sets them apart.
            cell = _adapter.createCell(getContext(), index);
            _cells.put(index, cell);
            addView(cell, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return cell;
    }

    private void removeAllCells() {
        for (int i = 0; i < _cells.size(); i++) {
            LayoutPagerPage cell = _cells.valueAt(i);
            cell.destroy();
            removeView(cell);
        }
        _cells.clear();
    }

    /**
     * Destroys the cell at current + offset.
     */
    public void destroyCell(int offset) {
        // The offset is relative to the current index, e.g. -1 for the previous cell.
        int index = _current + offset;
        LayoutPagerPage cell = _cells.get(index);
        if (cell != null) {
            cell.destroy();
            removeView(cell);
            _cells.remove(index);
        }
    }

    public void destroyAll() {
        removeAllCells();
    }

    /**
     * Distance between neighbouring cells; with width 1000 and margin 20 it is 1020, or -1020 when
     * inversed so higher indices sit to the left.
     */
    private float step() {
        return (getWidth() + _margin) * (_inversed ? -1 : 1);
    }

    private void layoutCells() {
        for (int i = 0; i < _cells.size(); i++) {
            int index = _cells.keyAt(i);
            // Example: index 5, current 4, step 1020 and offset -300 put the cell at 720.
            _cells.valueAt(i).setTranslationX((index - _current) * step() + _dragOffset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes step, so the cells are moved to match.
        layoutCells();
    }

    /**
     * Keeps the current cell and its neighbours, destroys the others.
     */
    private void keepWindow() {
        // Walks backwards because removeAt shifts the entries after the removed one.
        for (int i = _cells.size() - 1; i >= 0; i--) {
            int index = _cells.keyAt(i);
            if (Math.abs(index - _current) > 1) {
                LayoutPagerPage cell = _cells.valueAt(i);
                cell.destroy();
                removeView(cell);
                _cells.removeAt(i);
            }
        }
        // Neighbours outside the range come back null at the first and last index.
        obtainCell(_current);
        LayoutPagerPage previous = obtainCell(_current - 1);
        LayoutPagerPage next = obtainCell(_current + 1);
        // Each neighbour is reset, then preloaded with the side it would slide in from: the
        // previous cell with RIGHT, the next one with LEFT.
        if (previous != null) {
            previous.unload(SnapDirectionType.NONE);
            previous.preload(SnapDirectionType.RIGHT);
        }
        if (next != null) {
            next.unload(SnapDirectionType.NONE);
            next.preload(SnapDirectionType.LEFT);
        }
        layoutCells();
    }

    /**
     * Makes the index current without loading it; the cell shows it when its pager arrives.
     */
    public void setCurrentWithoutLoad(int index, SnapDirectionType direction) {
        if (index < 0 || index >= getCount())
            return;
        cancelSnap();
        _current = index;
        _dragOffset = 0;
        keepWindow();
        // The cell exists here: the index is in range and keepWindow has just built it.
        obtainCell(index).preload(direction);
    }

    public boolean canMove(int delta) {
        int target = _current + delta;
        return target >= 0 && target < getCount();
    }

    /**
     * Moves to the cell, with a slide or at once.
     *
     * @param eventWell the well of the gesture that asked for the move, or null
     */
    public void goTo(final int index, boolean animate, SnapDirectionType direction, final ITouchEventWell eventWell) {
        if (index < 0 || index >= getCount())
            return;
        cancelSnap();
        // Iterates over a copy so a listener may register others during the call.
        for (OnScreenSwitchListener l : new ArrayList<OnScreenSwitchListener>(_screenSwitchListeners))
            l.onScreenBeginSwitching(this, index, eventWell);
        // Moves the offset by the index change so no cell jumps: with step 1000, current 3 and
        // offset -400, going to 4 gives offset 600, and cell 4 stays at 600.
        _dragOffset += (index - _current) * step();
        _current = index;
        LayoutPagerPage cell = obtainCell(index);
        cell.preload(direction);
        // With no slide, no width yet or nothing to cover, the move ends at once and onArrived
        // runs before goTo returns.
        if (!animate || getWidth() == 0 || _dragOffset == 0) {
            _dragOffset = 0;
            layoutCells();
            onArrived(eventWell);
        } else {
            layoutCells();
            // onArrived only runs if the slide is not cancelled by a new drag or move.
            animateDragTo(0, new Runnable() {
                @Override
                public void run() {
                    onArrived(eventWell);
                }
            });
        }
    }

    private void animateDragTo(float target, final Runnable end) {
        _snapAnimator = ValueAnimator.ofFloat(_dragOffset, target);
        _snapAnimator.setDuration(SNAP_DURATION);
        _snapAnimator.setInterpolator(new DecelerateInterpolator());
        _snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value back into the shared offset and repositions
                // the cells.
                _dragOffset = (Float) animation.getAnimatedValue();
                layoutCells();
            }
        });
        _snapAnimator.addListener(new AnimatorListenerAdapter() {
            // Set on cancel so the end callback, which also follows a cancel, skips the arrival.
            private boolean _cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                _cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _snapAnimator = null;
                if (!_cancelled && end != null)
                    end.run();
            }
        });
        _snapAnimator.start();
    }

    private void cancelSnap() {
        if (_snapAnimator != null) {
            _snapAnimator.cancel();
            _snapAnimator = null;
        }
    }

    private void onArrived(ITouchEventWell eventWell) {
        // The window is trimmed and rebuilt before loading, so the neighbours are ready when
        // listeners run.
        keepWindow();
        LayoutPagerPage cell = obtainCell(_current);
        // Until the owner has enabled loading, the current cell stays only preloaded.
        if (_owner.isEnableLoadCalled()) {
            cell.load();
            cell.start();
        }
        _owner.performIsAtIndex(_current, eventWell);
        for (OnScreenSwitchListener l : new ArrayList<OnScreenSwitchListener>(_screenSwitchListeners))
            l.onScreenSwitched(this, _current, eventWell);
    }

    /**
     * Follows a drag of the finger.
     */
    public void dragBy(float distanceX) {
        cancelSnap();
        // The offset moves against distanceX.
        float move = -distanceX;
        float next = _dragOffset + move;
        // Index direction the drag reveals: a negative offset shows the next index, or the
        // previous one when inversed; e.g. offset -50 not inversed gives 1.
        int towards = (next < 0 ? 1 : -1) * (_inversed ? -1 : 1);
        // Past the first or last cell the drag stops, or when elastic only 0.3 of it applies: a
        // move of -100 becomes -30.
        if (!canMove(towards)) {
            if (!_elastic)
                return;
            move *= EffectDecorator.ELASTIC_RESISTANCE;
        }
        _dragOffset += move;
        layoutCells();
    }

    public boolean isDragged() {
        return _dragOffset != 0;
    }

    /**
     * Ends a drag: moves to the neighbour when dragged far or flung enough, else back.
     */
    public void settle(float velocityX, ITouchEventWell eventWell) {
        int sign = _inversed ? -1 : 1;
        int delta = 0;
        // A fast fling decides before distance; a negative velocity points to the next index, the
        // previous one when inversed.
        if (Math.abs(velocityX) > FLING_VELOCITY)
            delta = (velocityX < 0 ? 1 : -1) * sign;
        else if (Math.abs(_dragOffset) > getWidth() / 4f)
            delta = (_dragOffset < 0 ? 1 : -1) * sign;
        if (delta != 0 && canMove(delta)) {
            // The direction is LEFT when the fling or drag went towards negative offsets, RIGHT
            // otherwise, whichever way reading runs.
            goTo(_current + delta, true, delta * sign > 0 ? SnapDirectionType.LEFT : SnapDirectionType.RIGHT, eventWell);
        } else if (_dragOffset != 0) {
            // back to the current cell, which also ends a move that the drag interrupted
            goTo(_current, true, SnapDirectionType.NONE, eventWell);
        }
    }

    /**
     * The well of the top pager: a horizontal drag goes to the zoomed page first, then to the pages
     * of the current spread, then to the nested pager, then to this strip.
     */
    public class PagerEventWell implements ITouchEventWell {

        /**
         * A target is chosen at the first scroll of a gesture and kept until endGesture.
         */
        private static final int TARGET_NONE = 0, TARGET_PAN = 1, TARGET_SPREAD = 2, TARGET_NESTED = 3, TARGET_SELF = 4;

        private int _target = TARGET_NONE;
        /**
         * Zeroed by every scroll, so only a fling after the last scroll counts at the end.
         */
        private float _velocityX;
        /**
         * Sum of distanceX over the gesture, used to turn a page within the spread.
         */
        private float _totalDx;

        private LayoutContainer currentContainer() {
            return _owner.getCurrentLayoutPager() != null ? _owner.getCurrentLayoutPager().getLayoutContainer() : null;
        }

        private PagerLayout nestedLayout() {
            // Null when the current cell is not built or holds no pager.
            LayoutPagerPage cell = getCell(_current);
            return cell != null && cell.getPager() != null ? cell.getPager().getPagerLayoutInternal() : null;
        }

        @Override
        public boolean isContainsGesture(Constants.Point position) {
            return true;
        }

        @Override
        public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
            // Any scroll or scale starts with fresh routing state and is accepted.
            if (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical || type == GestureType.Scale) {
                _target = TARGET_NONE;
                _velocityX = 0;
                _totalDx = 0;
                return true;
            }
            if (type == GestureType.SingleTapUpConfirmed) {
                LayoutContainer container = currentContainer();
                // A confirmed tap is accepted only if the container's reading motion detector
                // takes it.
                if (container != null)
                    return container.getReadingMotionDetector().detect(position, false);
            }
            return false;
        }

        @Override
        public boolean endGesture(GestureType type, GestureDirection direction) {
            if (type != GestureType.ScrollHorizontal && type != GestureType.ScrollVertical)
                return false;
            int target = _target;
            // Cleared before settling so the next gesture chooses its target afresh.
            _target = TARGET_NONE;
            if (target == TARGET_SELF) {
                settle(_velocityX, this);
            } else if (target == TARGET_NESTED) {
                PagerLayout nested = nestedLayout();
                if (nested != null)
                    nested.settle(_velocityX, this);
            } else if (target == TARGET_SPREAD) {
                LayoutContainer container = currentContainer();
                // The page turns past a sixth of the width, e.g. 201 px at width 1200, or after a
                // fast fling; a positive total goes to the next page.
                if (container != null && (Math.abs(_totalDx) > getWidth() / 6f || Math.abs(_velocityX) > FLING_VELOCITY))
                    container.goToPage(container.getCurrentPageIndexInSpread() + (_totalDx > 0 ? 1 : -1), null, true);
            }
            // True for every chosen target, panning included, though panning needs no settling.
            return target != TARGET_NONE;
        }

        @Override
        public GestureReturn scale(float touchStartScale, float touchEndScale, float touchPointScreenX) {
            LayoutContainer container = currentContainer();
            // A zero start scale would divide by zero in the ratio below.
            if (container == null || touchStartScale == 0)
                return GestureReturn.NotHandled;
            container.getAnimationsManager().setAnimationMultipleListener(null);
            // The zoom factor is the ratio of the two scales (1.0 to 1.5 gives 1.5), centred at
            // the touch x and the container's vertical middle.
            _owner.zoomCurrent(touchEndScale / touchStartScale, touchPointScreenX, container.getHeight() / 2f);
            return GestureReturn.Handled;
        }

        @Override
        public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
            LayoutContainer container = currentContainer();
            if (_target == TARGET_NONE) {
                // pageDelta is checked within the spread; delta is the index direction for the
                // nested strip, flipped when inversed.
                int pageDelta = distanceX > 0 ? 1 : -1;
                int delta = pageDelta * (_inversed ? -1 : 1);
                PagerLayout nested = nestedLayout();
                // Priority: pan the zoomed page, then turn within the spread, then the nested
                // strip if it is mid-drag or can move, else this strip.
                if (container != null && _owner.canPanCurrent(distanceX)) {
                    _target = TARGET_PAN;
                } else if (container != null && _owner.hasPageInSpread(pageDelta)) {
                    _target = TARGET_SPREAD;
                } else if (nested != null && (nested.isDragged() || nested.canMove(delta))) {
                    _target = TARGET_NESTED;
                } else {
                    _target = TARGET_SELF;
                }
            }
            _totalDx += distanceX;
            // A later fling sets it again before endGesture reads it.
            _velocityX = 0;
            // The spread target does nothing while scrolling; the page turns in endGesture.
            switch (_target) {
            case TARGET_PAN:
                _owner.panCurrent(distanceX, 0);
                break;
            case TARGET_NESTED:
                PagerLayout nested = nestedLayout();
                if (nested != null)
                    nested.dragBy(distanceX);
                break;
            case TARGET_SELF:
                dragBy(distanceX);
                break;
            default:
                break;
            }
            return GestureReturn.Handled;
        }

        @Override
        public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
            // Vertical scrolls only pan; the target is set so endGesture reports the gesture
            // handled.
            if (_owner.panCurrent(0, distanceY)) {
                _target = TARGET_PAN;
                return GestureReturn.Handled;
            }
            return GestureReturn.NotHandled;
        }

        @Override
        public boolean fling(float velocityX, float velocityY) {
            // Stored for endGesture, which settles with it.
            _velocityX = velocityX;
            return _target != TARGET_NONE;
        }

        @Override
        public boolean isHandledScroll(GestureType type, GestureDirection direction) {
            return true;
        }
    }
}
