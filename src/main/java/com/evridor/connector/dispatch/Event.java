/*
 * Base event carrying an integer type code that EventProcessor uses to route and dispatch it. GPS,
 * REQUEST, SMS and PIM codes go to their own slots or queues, and every other code goes to the
 * general queue. Subclasses fix the code in their constructor, and the static getEventType turns a
 * code into its constant's name.
 */
package com.evridor.connector.dispatch;

public class Event {

	public static final int KEY_EVENT = 1;
	public static final int GPS_EVENT = 2;
	public static final int REQUEST_EVENT = 3;
	public static final int HBT_EVENT = 4;
	public static final int RUN_EVENT = 5;
	public static final int PNT_EVENT = 6;
	public static final int MOV_EVENT = 7;
	public static final int CON_EVENT = 8;
	public static final int PIMLIST_EVENT = 9;
	public static final int SMS_EVENT = 10;
	public static final int PIM_EVENT = 11;
	public static final int GEN_EVENT = 12;
	public static final int APP_EVENT = 13;
	public static final int POINTER_EVENT = 14;
	public static final int ROTATION_EVENT = 15;
	public static final int TOUCH_EVENT = 16;

	/**
	 * Set once by the constructor; package-private with no setter.
	 */
	int eventType;

	public Event(int eventType) {
		this.eventType = eventType;
	}
	
	/**
	 * Maps a type code to the name of its constant; a code with no case, for example 99, yields
	 * "No string defined for eventType=99".
	 */
	public static String getEventType(int eventType) {
		String eventTypeStr = "No string defined for eventType=" + eventType;
		switch (eventType) {
		case KEY_EVENT: 
			eventTypeStr = "KEY_EVENT";
			break;
		case GPS_EVENT:
			eventTypeStr = "GPS_EVENT";
			break;
		case REQUEST_EVENT:
			eventTypeStr = "REQUEST_EVENT";
			break;
		case HBT_EVENT:
			eventTypeStr = "HBT_EVENT";
			break;
		case RUN_EVENT:
			eventTypeStr = "RUN_EVENT";
			break;
		case PNT_EVENT:
			eventTypeStr = "PNT_EVENT";
			break;
		case MOV_EVENT:
			eventTypeStr = "MOV_EVENT";
			break;
		case CON_EVENT:
			eventTypeStr = "CON_EVENT";
			break;
		case PIMLIST_EVENT:
			eventTypeStr = "PIMLIST_EVENT";
			break;
		case SMS_EVENT:
			eventTypeStr = "SMS_EVENT";
			break;
		case PIM_EVENT:
			eventTypeStr = "PIM_EVENT";
			break;
		case GEN_EVENT:
			eventTypeStr = "GEN_EVENT";
			break;
		case APP_EVENT:
			eventTypeStr = "APP_EVENT";
			break;
		case POINTER_EVENT:
			eventTypeStr = "POINTER_EVENT";
			break;
		case ROTATION_EVENT:
			eventTypeStr = "ROTATION_EVENT";
			break;
		case TOUCH_EVENT:
			eventTypeStr = "TOUCH_EVENT";
			break;
		}
		
		return eventTypeStr;
	}

	public int getEventType() {
		return eventType;
	}

}
