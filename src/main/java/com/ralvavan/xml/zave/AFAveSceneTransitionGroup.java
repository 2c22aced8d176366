/*
 * Groups scene transitions under a target string and an order code that starts at 301. The
 * transition table starts empty and is filled through the public field.
 */
package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveSceneTransitionGroup {

		public String _targets;
		public int _order;
		public Dictionary<String, AFAveSceneTransition> _transitions;

		public String getTarget() {
			return _targets;
		}
		public int getOrder() {
			return _order;
		}
		public void setOrder(int _order) {
			this._order = _order;
		}

		public AFAveSceneTransitionGroup(String targets){
			_targets = targets;
			_order = 301;
			_transitions = new Hashtable<String, AFAveSceneTransition> ();			
		}

		public String toString(){
			return "group > targets: "+_targets+"   order: "+_order;
		}
	
}
