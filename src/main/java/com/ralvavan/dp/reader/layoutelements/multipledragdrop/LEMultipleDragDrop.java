/*
 * A drag-and-drop quiz element: the user drags items onto action zones, and each item-and-zone
 * couple from the element description can run actions, be marked correct and carry a score. onLoad
 * builds every lookup map from the description and the parent container, and most other methods
 * expect those maps to exist. The event well listener reports drops through onCollisionDetection
 * and removeInBusyMap, which keep _busyDataList (couples whose actions have run) and
 * _zonesHighlight (border views stacked on each zone) in step. Generic actions show the answers,
 * reset, save or restore placements, lock editing, and give counts and per-item scores to an
 * LEQuizz sender.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz.SubmitResult;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ActionZoneDragItemData;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Also answers generic actions sent by name, so one class holds both the drag state and the quiz
 * reporting.
 */
public class LEMultipleDragDrop extends LayoutElement<LEMultipleDragDropDescription> implements IGenActionExecutor<Map<String, String>> {
    /**
     * Set to true by the first restoreState call; after that, each onStart restores the saved
     * placement again.
     */
    private boolean _autoSave = false;
    /**
     * Kept so onStart can apply the lock again and reset can lift it for a moment.
     */
    private boolean _stopEdition;
    private LEMultipleDragDropEventWellListener _eventWell = null;
    /**
     * Drag item id to its element in the parent container; a value is null when the container has
     * no child with that id.
     */
    private HashMap<String,LayoutElement<?>> _leMap = null;
    /**
     * Zone id to zone element; only zones that have a non-null couple map get an entry.
     */
    private HashMap<String,LayoutElement<?>> _leActionZoneMap = null;
    /**
     * Zone id to a map of item id to couple data, read from the description in buildLEMap.
     */
    private HashMap<String,HashMap<String,ActionZoneDragItemData>> _dataMap = null;
    /**
     * Couples whose actions have run and whose zone is highlighted; onCollisionDetection adds each
     * couple at most once until it is removed or reset runs.
     */
    private List<ActionZoneDragItemData> _busyDataList = null;
    /**
     * Item id to the zones that share the best score among its correct couples, filled by
     * buildShowMap.
     */
    private Map<String, List<String>> _correctAnswersMap;
    /**
     * Item ids and zone ids both map to display names in this one map.
     */
    private Map<String, String> _itemsZonesName;
    private List<SubmitResult> _submitResults = null;
    /**
     * Item origins as read at load; reset multiplies them by _parentScale before moving items
     * back.
     */
    private HashMap<String,Point> _startPositionsMap = null;
    /**
     * Set by "save" so saveState writes under the persistent key instead of the temporary one;
     * cleared once used.
     */
    private boolean _saveTouch;
    /**
     * Set by "load" so restoreState reads the persistent key and resets first; cleared once used.
     */
    private boolean _loadTouch;
    /**
     * The colors are listed in the order their border views were added, so a color's index also
     * gives its border's place among the zone's last children.
     */
    private Map<String, List<Integer>> _zonesHighlight; //map<ZoneId, ListColorHighlights>
    

    /**
     * The listener gets this element at construction, but the maps it relies on are filled only in
     * onLoad.
     */
    public LEMultipleDragDrop(Context context) {
        super(context);
        _eventWell = new LEMultipleDragDropEventWellListener(this);
        _busyDataList = new ArrayList<ActionZoneDragItemData>();
        _submitResults = new ArrayList<SubmitResult>();
        _saveTouch= false;
        _loadTouch= false;
        _zonesHighlight = new HashMap<String, List<Integer>>();
     
    }

    /**
     * Initialize the map of layoutElement from the data map
     * Store in _leMap the belongs layoutElements (objects), information useful to perfom actions requires
     * the parent layoutElement of this layoutelement container 
     */
    private void buildLEMap() {
        // Maps are cleared rather than replaced when they exist, so repeated onLoad calls rebuild
        // them in place.
        if (_leMap == null)
        {
            _leMap = new HashMap<String, LayoutElement<?>>();
        }
        else
        {
            _leMap.clear();
        }
        
        if (_leActionZoneMap == null)
        {
            _leActionZoneMap = new HashMap<String, LayoutElement<?>>();
        }
        else
        {
            _leActionZoneMap.clear();
        }
        
        if (_startPositionsMap == null)
        {
            _startPositionsMap = new HashMap<String, Point>();
        }
        else
        {
            _startPositionsMap.clear();
        }
        
        //get the hashmap of data items
         _dataMap = getLayoutElementDescription().getActionZonesDataMap().getMap();
        //get the list of layoutElement of this layoutElement container
        HashMap<String, LayoutElement<?>> containerLEMap = getLayoutContainerParent().getChildrenCollection();
        // From the hashmap of data items, storing belongs layoutElement items
        for(String actionZoneId : _dataMap.keySet())
        {
            // A zone whose couple map is null gets no entry in either map.
            if(_dataMap.get(actionZoneId) != null)
            {
                if (!_leActionZoneMap.containsKey(actionZoneId))
                {
                    _leActionZoneMap.put(actionZoneId, containerLEMap.get(actionZoneId));
                }
                for (String id : _dataMap.get(actionZoneId).keySet())
                {
                    // An item listed under several zones gets one entry, and its start position is
                    // recorded at its first sighting.
                    if (!_leMap.containsKey(id))
                    {
                        _leMap.put(id, containerLEMap.get(id));
                        //Store the start position of the item
                        if(_leMap != null && _leMap.get(id)!= null && _leMap.get(id).getBounds() != null)
                        {
                            Point leOrigin = _leMap.get(id).getBounds().origin;
                            // A new Point is stored because setLegalBounds and the animation end
                            // handlers write into the element's origin in place.
                            _startPositionsMap.put(id, new Point(leOrigin.x, leOrigin.y));
                        }
                    }
                }
            }
        }
    } // end buildLEMap

    /**
     * Find the correct zone of the item to show
     */
    private void buildShowMap() {
        // For each item, picks the zones of its correct couples with the highest score, floored at
        // 0. Example: couples Z1 correct 2, Z2 correct 2, Z3 incorrect 5 give [Z1, Z2]. A correct
        // couple with score -1 counts as 0, which ties the starting 0 and is kept until a positive
        // score clears it.
        if (_correctAnswersMap == null)
        {
            _correctAnswersMap = new HashMap<String, List<String>>();
        }
        else
        {
            _correctAnswersMap.clear();
        }
        if(_dataMap !=null && _leMap != null)
        {
            for (String itemId : _leMap.keySet())
            {
                double score = 0;
                List<String> bestZone = new ArrayList<String>();
                // for all actions zone & dragItem couples
                for (String actionZoneId : _leActionZoneMap.keySet())
                {
                    //get the ActionZoneDragItemData associate with couple
                    ActionZoneDragItemData action = _dataMap.get(actionZoneId).get(itemId);
                    if(action != null)
                    {                
                        if(action.isCorrect()){                        
                            double score2 = Math.max(0, action.getScore());
                            if(score2 > score)
                            {
                                bestZone.clear();
                                bestZone.add(actionZoneId);
                                score = score2;
                            }
                            else if (score2 == score)
                            {
                                bestZone.add(actionZoneId);
                            }
                        }
                    }
                }
                // Items with no correct couple get no entry, so showAnswers leaves them where
                // reset put them.
                if(bestZone.size() > 0) // an item can be in several zone
                {
                   _correctAnswersMap.put(itemId, bestZone);
                }
            }
        }
        else
        {
            Log.d("LEMultipleDragDrop", "Not initialized !");
        }
    }
    /**
     * Builds the map with the name of the item and the zone.
     */
    private void buildNameMap()
    {
        // Needs _dataMap from buildLEMap. When several couples share an id, the name from the last
        // couple read replaces the earlier ones.
        _itemsZonesName = new HashMap<String, String>();
        for (Entry<String,HashMap<String,ActionZoneDragItemData>> map : _dataMap.entrySet())
        {
            for (Entry<String, ActionZoneDragItemData> action : map.getValue().entrySet())
            {
                if (action != null)
                {
                    String itemId = action.getValue().getDragItemId();
                    String itemName = action.getValue().getItemName();
                    String zoneId = action.getValue().getActionZoneId();
                    String zoneName = action.getValue().getZoneName();
                    _itemsZonesName.put(itemId, itemName);
                    _itemsZonesName.put(zoneId, zoneName);
                }
            }
        }
    }
    
    
    
    /**
     * Returns the ID of the nearest touched layout element, or null if there is none.
     * @param screenCoords
     * @return
     */
    public String findTouchedLE(Point screenCoords)
    {
        // Among the items whose own listener claims the touch, keeps the one whose center is
        // nearest. Example: a touch at (10,10) with centers at (12,10) and (10,15) gives squared
        // distances 4 and 25, so the first wins. minSquareDistance is only read after the first
        // hit sets it.
        String nearestLE = null;
        double minSquareDistance = 0;
        for (Entry<String,LayoutElement<?>> leEntry : _leMap.entrySet())
        {
            if (leEntry.getValue() != null && leEntry.getValue().getEventWellListener().isContainsGesture(screenCoords))
            {
                if (nearestLE == null)
                {
                    nearestLE = leEntry.getKey();
                    minSquareDistance = getSquareDistancePointLE(screenCoords, leEntry.getValue());
                }
                else
                {
                    double leDist = getSquareDistancePointLE(screenCoords, leEntry.getValue());
                    if (leDist < minSquareDistance)
                    {
                        nearestLE = leEntry.getKey();
                        minSquareDistance = leDist;
                    }
                }
            }
        }
        return nearestLE;
    }
    
    /**
     * Return the id of the LayoutElement
     */
    public String getLEId(LayoutElement<?> le) {
        // Reverse lookup by object identity with a linear scan; returns null for an element that
        // is not a drag item.
        String id = null;
        for (String item : _leMap.keySet())
        {
            if (le == _leMap.get(item))
            {
                id = item;
                break;
            }
        }
        return id;
    }

    /**
     * Squared distance from the point to the element's screen center; the square root is skipped
     * because the value is only compared.
     */
    public double getSquareDistancePointLE(Point screenCoords, LayoutElement<?> le)
    {
        Point leCenter = le.getRectInScreenPhone().getCenter();
        double xSquare = (leCenter.x - screenCoords.x);
        xSquare *= xSquare;
        double ySquare = (leCenter.y - screenCoords.y);
        ySquare *= ySquare;
        return xSquare+ySquare;     
    }
    
    /**
     * Set the legal bounds if the object is moved over the page (For example: over the left, right, etc of the page)
     * @param le
     */
    public void setLegalBounds(LayoutElement<?> le)
    {
        // Changes the item's bounds origin in place so that it lies inside this element's bounds,
        // one axis at a time. Example: this element at x=100 with width 200 and a 50-wide item at
        // x=280 has a right edge of 330 > 300, so x becomes 250.
        Constants.Rect leBounds = le.getBounds();
        Constants.Rect thisBounds = getBounds();
        if(leBounds.origin.x < thisBounds.origin.x)
        {
            leBounds.origin.x = thisBounds.origin.x;
        }
        else if(leBounds.origin.x + leBounds.size.width > thisBounds.origin.x + thisBounds.size.width)
        {
            leBounds.origin.x = thisBounds.origin.x + thisBounds.size.width - leBounds.size.width;
        }
        
        if(leBounds.origin.y < thisBounds.origin.y)
        {
            leBounds.origin.y = thisBounds.origin.y;
        }
        else if(leBounds.origin.y + leBounds.size.height > thisBounds.origin.y + thisBounds.size.height)
        {
            leBounds.origin.y = thisBounds.origin.y + thisBounds.size.height - leBounds.size.height;
        }
    }
    /**
     * Performs the actions of the item and zone couple, once per drop, and highlights the zone.
     * @param dragItem
     * @param actionZoneId
     */
    public void onCollisionDetection(LayoutElement<?> dragItem, String actionZoneId) {
        // A zone with no couple map, or an item with no couple for this zone, triggers nothing.
        if(_dataMap.get(actionZoneId) != null)
        {
            String dragItemId = getLEId(dragItem);
            ActionZoneDragItemData data = _dataMap.get(actionZoneId).get(dragItemId);
            if(data != null)
            {
                // The contains check makes the actions and the highlight run once per couple until
                // removeInBusyMap or reset takes it out of the list.
                if(_busyDataList != null && !_busyDataList.contains(data))
                {
                    performOnAveActions(data.getAveActionDescriptions());
                    //add the data to busy list to know at any time the sytate of embeded items 
                    _busyDataList.add(data);
                    //add highlights to zones
                    addHighlight(data);
                }
            }
        }
    }
    
    
    public void removeInBusyMap(LayoutElement<?> dragItem)
    {
        // Elements that are not drag items are ignored.
        String dragItemId = getLEId(dragItem);
        if(dragItemId != null)
        {
            removeInBusyMap(dragItemId);
        }
    }
    
    /**
     * Removes the item from the busy list and removes its zone highlight.
     * @param dragItemId
     */
    public void removeInBusyMap(String dragItemId)
    {
        // Removes only the first busy entry found for the item, whatever its zone.
        ActionZoneDragItemData toRemove = null;
        for(ActionZoneDragItemData data : _busyDataList)
        {
            if(data.getDragItemId().contentEquals(dragItemId))
            {
                toRemove = data;
                break;
            }
        }
        if(toRemove != null)
        {
            boolean canRemove = _busyDataList.remove(toRemove);
            if(canRemove)
            {
                // The highlight is removed only when the list actually held the entry, so the
                // color list stays in step with the border views.
                removeHighlight(toRemove.getActionZoneId(), toRemove.getHighlightColor());
            }
        }
    }
    
    /**
     * Adds a border with the highlight color to the zone of the given data.
     * @param data
     */
    private void addHighlight(ActionZoneDragItemData data) 
    {
        // The border is a full-size child added last to the zone view, drawn with a 10-pixel
        // stroke in the couple's color. A zone with no element gets neither a view nor a color
        // entry.
        LayoutElement layoutElement = _leActionZoneMap.get(data.getActionZoneId());
        if(layoutElement != null)
        {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundDrawable(new Border(data.getHighlightColor(), 10));
            layoutElement.addView(linearLayout);
            // The color is appended in the same order as the view, which is what removeHighlight's
            // index arithmetic relies on.
            List<Integer> colors = _zonesHighlight.get(data.getActionZoneId());
            if (colors == null)
            {
                colors = new ArrayList<Integer>();
            }
            colors.add(data.getHighlightColor());
            _zonesHighlight.put(data.getActionZoneId(), colors);
        }
    }
  
    /**
     * Remove the highlight
     * @param zoneId
     * @param color
     */
    private void removeHighlight(String zoneId, int color) 
    {
        // Expects a color list for zoneId. Example: colors [red, blue, green] match the zone's
        // last three children; removing blue (index 1) removes child childCount - (3 - 1), the
        // middle of those three. With duplicate colors, indexOf picks the earliest one.
        if (_zonesHighlight.get(zoneId).contains(color))
        {
            LayoutElement<?> layoutElement = _leActionZoneMap.get(zoneId);
            int childIndex = _zonesHighlight.get(zoneId).indexOf(color);
            layoutElement.removeViewAt(layoutElement.getChildCount() - (_zonesHighlight.get(zoneId).size() - childIndex)); 
            _zonesHighlight.get(zoneId).remove(childIndex);
        }
        
    }
   
    
    
    /**
     * Returns the id of the zone containing the center of the item, or null if there is none.
     * @param dragItem
     * @param zoneType
     * @return
     */
    public String getActionZoneCollided(LayoutElement<?> dragItem, ZoneType zoneType)
    {
        // The zone type comes from this item's couple with each zone, or UNDEFINED if there is
        // none. HOOVER zones match whatever type is asked for. The first zone found, in HashMap
        // order, whose bounds contain the item's center is returned.
        for (String actionZoneId : _leActionZoneMap.keySet())
        {
            ZoneType curType = ZoneType.UNDEFINED;
            if (_dataMap.get(actionZoneId) != null) {
                String dragItemId = getLEId(dragItem);
                if (_dataMap.get(actionZoneId).get(dragItemId) != null) {
                    curType = _dataMap.get(actionZoneId).get(dragItemId).getZoneType();
                }
            }
            if ((ZoneType.HOOVER == curType) || (curType == zoneType)) {
                LayoutElement<?> actionZone = _leActionZoneMap.get(actionZoneId);
                if(actionZone.getBounds().contains(dragItem.getBounds().getCenter()))
                {
                    return actionZoneId;
                }
            }
        }
        return null;
    }

    public HashMap<String, LayoutElement<?>> getLEMap()
    {
        // Returns the live map, not a copy.
        return _leMap;
    }

    
    
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // After rescaling, the listener is told its scale-dependent values must be recomputed.
        _eventWell.setScaleDirty();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPreload()
     */
    @Override
    public void onPreload() {
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onLoad()
     */
    @Override
    public void onLoad() {
        // The order matters: buildLEMap sets _dataMap and the element maps that buildShowMap and
        // buildNameMap read.
        buildLEMap();
        buildShowMap();
        buildNameMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()
     */
    @Override
    public void onStart() {
        // The listener is removed and then added again, so a later onStart registers the same
        // listener again rather than adding a second one.
        EventWellLayout.getInstance(_parentLayoutContainer.getContext()).removeViewToReceiveEvents(_eventWell);
        EventWellLayout.getInstance(_parentLayoutContainer.getContext()).addViewToReceiveEvents(_eventWell);
        // Only true once restoreState has run, for example after a "load" action; later starts
        // then restore the placement.
        if(_autoSave)
        {
            restoreState();
        }
        // Applied after the restore so the editing lock is set again for the restored layout.
        if (_stopEdition)
        {
            stopEdition(_stopEdition);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPause()
     */
    @Override
    public void onPause() {
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onUnload()
     */
    @Override
    public void onUnload() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onDestroy()
     */
    @Override
    public void onDestroy() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#getEventWellListener()
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    /**
     * Names are compared exactly and unknown names do nothing. "load" and "save" differ from their
     * "ForCreation" forms only by the flag that selects the persistent key over the temporary one.
     */
    public void executeGenAction(AveGenAction genericAction) {
        if (genericAction.getActionName().equals("show"))
        {
            showAnswers();
        }
        else if (genericAction.getActionName().equals("reset"))
        {
            reset();
        }
        else if (genericAction.getActionName().equals("load"))
        {
            _loadTouch= true;
            restoreState();
        }
        else if (genericAction.getActionName().equals("loadForCreation"))
        {
            restoreState();
        }
        else if (genericAction.getActionName().equals("save"))
        {
            _saveTouch= true;
            saveState();
        }
         else if (genericAction.getActionName().equals("saveForCreation"))
        {
            saveState();
        }
         else if (genericAction.getActionName().equals("stopEdition"))
        {
            _stopEdition = true;
            stopEdition(_stopEdition);
        }
    }
    
    /**
     * Saves the current state.
     */
    private void saveState() {
        // Nothing is saved without a user key. Each zone stores a comma-terminated list of busy
        // item ids, such as "A,B,", and an empty zone stores "", which replaces any earlier entry.
        String userKey = LEQuizz.getUserPersistanceKey();
        if (!TextUtils.isEmpty(userKey)){
            boolean loadAction= false;//to guess which if "save" or "saveForCreation" action
            for (String actionZoneId : _leActionZoneMap.keySet()) { //list of drop zone
                String itemsInZone = ""; //contains id of items in the zone
                for (ActionZoneDragItemData toCheck : _busyDataList){ 
                    if (toCheck.getActionZoneId().contentEquals(actionZoneId)){ //the item is in the zone
                        itemsInZone += toCheck.getDragItemId() + ","; //save the id of the item in zone
                    }
                }
                // The key prefix depends on _saveTouch, so "save" writes to the persistent entries
                // and "saveForCreation" to the temporary ones.
                if(_saveTouch){//if "save" action
                     LEPersistance.getInstance(getLayoutContainerParent().getContext()).addLEEntry(actionZoneId, "quizz_element_value_" + userKey, itemsInZone);
                     loadAction= true;
                }
                else{
                     LEPersistance.getInstance(getLayoutContainerParent().getContext()).addLEEntry(actionZoneId, "quizz_element_value_tmp_" + userKey, itemsInZone);
                }
            }
            // The flag is cleared only when at least one zone was written; with no zones it stays
            // set.
            if(loadAction) _saveTouch= false;
        }
        
    }
    
    /**
     * Restores a previous state
     */
    private void restoreState()
    {
        // Sets auto restore even when nothing can be read, so each later onStart calls this method
        // again.
        _autoSave = true;
        // Needs the maps from onLoad; without items it does nothing.
        if (_leMap != null && _leMap.size() > 0) {
            String userKey = LEQuizz.getUserPersistanceKey();
            if (!TextUtils.isEmpty(userKey))
            {
                boolean loadAction= false;//to guess which if "load" or "loadForCreation" action
                Map<String, Point> newPosition = new HashMap<String, Point>();
                // put the elements in the zones they were
                for (String zoneMapId : _leActionZoneMap.keySet()) {
                    String saveItemsInZone;
                    if(_loadTouch){//if "load" action
                        saveItemsInZone = LEPersistance.getInstance(getLayoutContainerParent().getContext()).getLEEntry(zoneMapId, "quizz_element_value_" + userKey, "");
                        loadAction= true;
                    }
                    else{
                        saveItemsInZone = LEPersistance.getInstance(getLayoutContainerParent().getContext()).getLEEntry(zoneMapId, "quizz_element_value_tmp_" + userKey, "");
                    }
                    // String.split drops trailing empty strings, so "A,B," gives [A, B], and an
                    // empty entry gives [""], which the isEmpty check skips.
                    List<String> itemsInZone = new ArrayList<String>(Arrays.asList(saveItemsInZone.split(",")));
                    for (String itemId : itemsInZone) {
                        if (!TextUtils.isEmpty(itemId))
                        {
                            // The target origin centers the item on the zone's center. Example:
                            // zone center (200,150) and a 40x20 item give (180,140). The saved id
                            // must still be present in _leMap.
                            Point toGo = new Point(_leActionZoneMap.get(zoneMapId).getBounds().getCenter().x - _leMap.get(itemId).getBounds().size.width / 2,
                                    _leActionZoneMap.get(zoneMapId).getBounds().getCenter().y - _leMap.get(itemId).getBounds().size.height / 2);
                            newPosition.put(itemId, toGo);

                        }
                    }
                }
                // WARNING : need to separate the 2 for, don't merge them
                if (_loadTouch) {
                    // Every target is computed before reset runs, and reset runs once, before any
                    // show animation starts. A show animation started on an item then replaces
                    // that item's reset animation, while items with no saved zone go back to their
                    // start.
                    reset();
                }
                // Launch translations to restore the state
                for (Entry<String, Point> toGo : newPosition.entrySet()) {
                    // Each arrival checks for a drop zone, so the restored couples run their
                    // actions and highlights again.
                    startShowAnimation(_leMap.get(toGo.getKey()), toGo.getValue());
                }
                
                // Cleared only when at least one zone was read.
                if (loadAction) _loadTouch = false; // reset the attribute
            }
        }
    }
    
    /**
     * Shows the answer by moving all items to their correct zone.
     */
    private void showAnswers()
    {
        // Clears the board first, then sends each item to the first zone in its best list,
        // centered on that zone.
        if(_correctAnswersMap != null && _leMap != null && _leActionZoneMap != null)
        {
            reset();
            for(Entry<String, List<String>> itemAndZone : _correctAnswersMap.entrySet())
            {
                if(itemAndZone.getValue().size() > 0) //an item can be in several zone
                {
                    LayoutElement<?> actionZone = _leActionZoneMap.get(itemAndZone.getValue().get(0));
                    LayoutElement<?> dragItem = _leMap.get(itemAndZone.getKey());
                    Point toGo = new Point(actionZone.getBounds().getCenter().x-dragItem.getBounds().size.width/2, actionZone.getBounds().getCenter().y-dragItem.getBounds().size.height/2);
                    // On arrival the drop check runs, so couples placed this way count as busy and
                    // get highlighted.
                    startShowAnimation(dragItem, toGo);
                }
            }
        }
        else
        {
            Log.d("LEMultipleDragDrop", "Not initialized !");
        }
    }
    
    /**
     * Reset the layout elements to their initial position.
     */
    private void reset() {
        // Editing is unlocked during the reset and locked again at the end if it was locked
        // before.
        boolean stopped = _stopEdition;
        if (stopped)
        {
            stopEdition(false);
        }
        for (String dragItemId : _startPositionsMap.keySet())
        {
            LayoutElement<?> le = _leMap.get(dragItemId);
            if (le != null)
            {
            	// Start positions are scaled by the current _parentScale at the time of the reset.
            	Point startPos = new Point(_startPositionsMap.get(dragItemId).x * _parentScale, _startPositionsMap.get(dragItemId).y * _parentScale);
                startResetAnimation(le, startPos);
            }
        }
        //stop to highlight all zones
        for(Entry<String, List<Integer>> highlight : _zonesHighlight.entrySet()){
            LayoutElement actionZone = _leActionZoneMap.get(highlight.getKey());
            if (actionZone != null)
            {
	            for(int i=0; i< highlight.getValue().size();i++){
	                actionZone.removeViewAt(actionZone.getChildCount()-1);                
	            }
            }
        }
        // Clearing both lets later drops run their couple actions and highlights again.
        _zonesHighlight.clear();
        _busyDataList.clear();
        if (stopped)
        {
            stopEdition(true);
        }
    }
    
    /**
     * Starts a translation to the given point
     * @param le LayoutElement to translated
     * @param endPosition The position to go
     */
    private void startResetAnimation(final LayoutElement<?> le, final Point endPosition)
    {
        // The offset is measured from the current origin; the element's bounds only change when
        // the animation ends, and gestures are blocked for its 1000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, (float) (endPosition.x - le.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        
        le.startAnimation(translateAnimation);
        // The listener is attached through getAnimation() right after startAnimation, which
        // returns the animation just started.
        le.getAnimation().setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                _eventWell.setBlocKGesture(true);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // Empty
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Writing the end point into bounds and calling updateBounds makes the move final;
                // unlike startShowAnimation, no drop check runs here.
                le.getBounds().origin.x = endPosition.x;
                le.getBounds().origin.y = endPosition.y;
                le.updateBounds();
                _eventWell.setBlocKGesture(false);
            }
        });
    }
    
    /**
     * Starts a translation to the given point, then checks for a drop zone at the arrival.
     * @param le
     * @param endPosition
     */
    private void startShowAnimation(final LayoutElement<?> le, final Point endPosition)
    {
        // Same translation as startResetAnimation, but the arrival is then treated as a drop.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, (float) (endPosition.x - le.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        
        le.startAnimation(translateAnimation);
        le.getAnimation().setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                _eventWell.setBlocKGesture(true);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                le.getBounds().origin.x = endPosition.x;
                le.getBounds().origin.y = endPosition.y;
                le.updateBounds();
                // Only DROP zones, or HOOVER zones, count when checking the arrival point.
                String collidedZoneId = getActionZoneCollided(le, ZoneType.DROP);
                if(collidedZoneId != null)
                {
                    onCollisionDetection(le, collidedZoneId);
                }
                _eventWell.setBlocKGesture(false);
            }
        });
    }
    
    /**
     * Counts the items placed in a correct and in a wrong zone and passes the result to the quiz.
     */
    private void check(View sender)
    {
        // Does nothing unless the sender is an LEQuizz. Counts busy couples in known zones as
        // correct or incorrect; unplaced items are not counted. Example: three placed items with
        // two correct give setCheckResult(2, 3).
        if(sender instanceof LEQuizz)
        {
            //need to get the score achieved when user click on "check"
            int correctsAnswersCount = 0;
            int incorrectAnswersCount = 0;
            for (String actionZoneId : _leActionZoneMap.keySet()) {
                for (ActionZoneDragItemData toCheck : _busyDataList){

                    if (toCheck.getActionZoneId().contentEquals(actionZoneId) && toCheck.isCorrect() ){
                        
                        correctsAnswersCount++;                        
                    }
                    else if (toCheck.getActionZoneId().contentEquals(actionZoneId) && !toCheck.isCorrect() ){
                        
                        incorrectAnswersCount++;
                    }                   
                }
            }
            
            ((LEQuizz)sender).setCheckResult(correctsAnswersCount, correctsAnswersCount + incorrectAnswersCount);
        }
    }
    
    /**
     * Passes the results to the quiz.
     */
    private void getScores(View sender)
    {
        // The results are rebuilt even when the sender is not a quiz, and each one is handed over
        // separately.
        buildSubmitResults();
        if(sender instanceof LEQuizz)
        {
            for (SubmitResult submitRes : _submitResults)
            {
                ((LEQuizz)sender).addScoreToSubmit(submitRes);
            }
        }
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        // "check" and "getScore" need the sender; any other name is passed on to the one-argument
        // method.
        if (genericAction.getActionName().equals("check"))
        {
            check(sender);
        }
        else if (genericAction.getActionName().equals("getScore"))
        {
            getScores(sender);
        }
        else
        {
            executeGenAction(genericAction);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> parsedResult) {
    }
    
    /**
     * Builds the whole submit result.
     */
    public void buildSubmitResults()
    {
        // Reset the SubmitResults table.
        if (_submitResults!=null)
        {
            // The list is cleared rather than replaced, so it always holds only the latest build.
            _submitResults.clear();
        } else {
            _submitResults = new ArrayList<LEQuizz.SubmitResult>();
        }

        // Build one SubmitResult per item to drop.
        for (String itemId : _leMap.keySet())
        {
            SubmitResult result = buildSubmitResult(itemId);
            if(result != null)
                _submitResults.add(result);
        }
    }

    /**
     * Builds a single SubmitResult from an item to drop.
     * @param itemId The item ID.
     * @return
     */
    private SubmitResult buildSubmitResult(String itemId)
    {
        // Uses the first busy couple found for the item. A correct couple scores max(0, score) and
        // an incorrect one min(0, score). Example: correct with -1 gives 0; incorrect with 2 gives
        // 0, and with -2 gives -2.
        SubmitResult result = new SubmitResult();
        double score = 0.0f;
        double scoreMax = 0.0f;
        double scoreMin = 0.0f;
        boolean isCorrect = false;
        boolean answerFound = false;

        // Get the name of the item.
        String resultName = _itemsZonesName.get(itemId);

        // Search the item in the busy data list and gets its score.
        for (ActionZoneDragItemData action : _busyDataList)
        {
            if (action.getDragItemId().equals(itemId))
            {
                if (action.isCorrect())
                {
                    score = Math.max(0.0f, action.getScore());
                    isCorrect = true;
                }
                else
                {
                    score = Math.min(0.0f, action.getScore());
                }
                answerFound = true;
                resultName += " placed in " + action.getZoneName();
                break;
            }
        }

        // If not in the busy list, then the item is not placed.
        if (!answerFound)
        {
            // An item that is not placed keeps score 0 and is marked not correct.
            resultName += " placed nowhere";
        }

        // Seek max and min score available.
        for (Entry<String,HashMap<String, ActionZoneDragItemData>> map : _dataMap.entrySet())
        {
            for (Entry<String, ActionZoneDragItemData>action : map.getValue().entrySet()) {
                if (action.getKey().equals(itemId))
                {
                    if (action.getValue().isCorrect())
                    {
                        scoreMax = Math.max(scoreMax, action.getValue().getScore());
                    }
                    else
                    {
                        scoreMin = Math.min(scoreMin, action.getValue().getScore());
                    }
                }
            }
        }

        result.setIsCorrect(isCorrect);
        result.setScore(score);
        result.setRequireScore(true);
        result.setMinScore(scoreMin);
        result.setMaxScore(scoreMax);
        // Fallback texts are used when the description has no question or no display name.
        result.setQuestion(!TextUtils.isEmpty(getLayoutElementDescription().getQuestion()) ? getLayoutElementDescription().getQuestion() : "No question");
        result.setDisplayName(!TextUtils.isEmpty(getLayoutElementDescription().getDisplayName()) ? getLayoutElementDescription().getDisplayName() : "No name");
        result.setResultsNames(resultName);
        result.setIsCompleted(true);

        return result;
    }
    
    /**
     * Stops all items on the page from being moved by the user.
     * @param stopEdition True to stop all movement.
     */
    private void stopEdition(boolean stopEdition)
    {
        // The flag is stored so reset and onStart can read it, and forwarded so the listener can
        // block dragging.
        _stopEdition = stopEdition;
        _eventWell.setStopEdition(stopEdition);
    }
    
    /**
     * Border used to show the action zone when items collide
     */
    private class Border extends Drawable {
        /**
         * A drawable that strokes a rectangle over its bounds; the stroke is centered on the edge,
         * so half of it falls outside.
         */
        private Rect _boundsRect;
        private Paint _paint = new Paint();

        public Border(int color, int width) {

            _paint.setColor(color);
            _paint.setStrokeWidth(width);
            _paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            // _boundsRect is only set by onBoundsChange.
            canvas.drawRect(_boundsRect, _paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Returns 0 whatever the paint color.
            return 0;
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            // Stores the rectangle object it is given, without copying it.
            _boundsRect = bounds;
        }
    }
}
