/*
 * Applies a traffic reply node to a navigation context. Flow sets are sorted and merged into one
 * summary given to each route step, and incidents are matched between beginUpdate and endUpdate on
 * the traffic context. Flags record whether any flow or incident was seen and whether a
 * reply-not-ready child was present. Nothing is parsed when the node or the context's route is
 * null.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;
import com.jalnetec.nb.navigation.internal.RouteManeuver;
import com.jalnetec.nb.navigation.internal.TrafficContext;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.HeapSorter;
import evridor.sdk.StoreListener;
import evridor.sdk.StringUtils2;

public class TrafficReply {

	/**
	 * Both flags stay false unless parseTraffic runs with a route and finds the matching children.
	 */
	private boolean replyNotReady = false;
	private boolean trafficDataPresent = false;
	private String value;
	
	public TrafficReply(TpsNode raInfo, NavContext context) {
		if(raInfo!=null)
			parseTraffic(raInfo, context);
	}
	
	public  TrafficReply(TpsNode raInfo, NavContext context,String dVal) {
		if(raInfo!=null){
			this.value  = (StringUtils2.stringEmpty(this.value)) ? ((raInfo.hasAttr("value")) ? AttrStrings.getRequiredString(raInfo, "value"):dVal) :dVal;
			parseTraffic(raInfo, context);
		}
	}
	
	private void sortFlows(Vector trafficFlows) {
		HeapSorter.sort2(trafficFlows, new StoreListener(){
					@Override
					public int compare(Object o1, Object o2) {
					return ((TrafficFlowSet)o1).compareTo((TrafficFlowSet)o2);
					}
			});
		}
	
	public void parseTraffic(TpsNode raInfo, NavContext context) {
		NavRoute route = (NavRoute)context.getRoute();
		if (route != null)
			{
				TrafficFlowSet summary = null;
				Vector trafficFlows = new Vector();
				Enumeration children = raInfo.findChild("traffic-flow");
				if(children != null )
				{
					// The segment count taken here bounds how many route steps receive the
					// summary.
					int segmentCount = route.getSegmentCount();   
					while (children.hasMoreElements())
					{
						trafficDataPresent = true;
						TpsNode flowNode = (TpsNode)children.nextElement();
						trafficFlows.addElement(new TrafficFlowSet(flowNode));
					}
					 // After sorting by TrafficFlowSet.compareTo, the last set absorbs the others
					 // from second-to-last down to first and is changed in place; with sets A, B,
					 // C the summary is C merged with B, then with A.
					 sortFlows(trafficFlows);
					 int size = trafficFlows.size(); 
					 if(size > 0)
					 {
						//	collapse so we get a summary of TrafficFlowSet
						TrafficFlowSet tfSet = (TrafficFlowSet)trafficFlows.elementAt(size - 1);
						for (int i = size - 2; i >= 0; i--)
							tfSet.mergeFrom((TrafficFlowSet)trafficFlows.elementAt(i));
						summary = tfSet;
					 }
					
					 // Each step gets the summary, which is null when the traffic-flow enumeration
					 // yields no elements.
					 for (int i = 0; i < segmentCount; i++)
						 ((RouteManeuver) route.getStep(i)).updateTraffic(summary);
				}
				
				// The incident matching and the reply-not-ready check both run between beginUpdate
				// and endUpdate on the traffic context.
				children = raInfo.findChild("traffic-incidents");
				((TrafficContext) context.getTrafficInfo()).beginUpdate();
				if (children != null)
					{
						while (children.hasMoreElements())
						{
							trafficDataPresent = true;
							 TpsNode incidentNode = (TpsNode) children.nextElement();
							// constructed only for its effect on the navigation context
							 new RoutePlaceMatcher(incidentNode, context);
						}	
					}
				// A single reply-not-ready child is enough to set the flag.
				children = raInfo.findChild("reply-not-ready");
				if (children != null && children.hasMoreElements())
					replyNotReady = true;
				 ((TrafficContext) context.getTrafficInfo()).endUpdate();
			}

		
		
	}

	public String getValue() {
		return value;
	}

	public boolean isReplyNotReady() {
		return replyNotReady;
	}

	public boolean isTrafficDataPresent() {
		return trafficDataPresent;
	}

}
