/*
 * Chooses voice and image prompts for a route position by looking them up in a configuration tree.
 * The tree comes from a DataFile through setConfig, and section lookups read its children, so it
 * must be set first. Public entry points pick a section by name or level, use findInstruction to
 * score the section's instruction nodes against the position's audio mode, turn code and sound
 * code, then either read an image id or walk the instruction's children with a NodeVisitor that is
 * handed this selector. processNode evaluates the conditional tags during that walk, reading and
 * temporarily changing flags on the NavigationSession.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import evridor.sdk.AudioProperty;
import evridor.sdk.DebugLog2;
import evridor.sdk.FontMappingTable;
import evridor.sdk.HovMapping;
import evridor.sdk.NavigationConfig;
import evridor.sdk.StringUtils2;

/**
 * Instances keep only the configuration root; all route data comes from the NavigationSession
 * passed into each call.
 */
public class VoicePromptSelector {

	/**
	 * Root of the prompt configuration, whose children include section nodes and the turn-sounds
	 * and transition-sounds groups. It is null until setConfig runs and again after clear.
	 */
	private TpsNode config;

	/**
	 * Byte forms of the position keywords that getTurnKeyBytes returns for each audio mode; they
	 * are matched against the pos attributes of instructions and sound definitions. These words
	 * are plain ASCII, so the default charset used by getBytes does not change them.
	 */
	private final static byte[] continueKey = ("continue").getBytes();
	private final static byte[] showTurnKey = ("show-turn").getBytes();
	private final static byte[] prepareKey = ("prepare").getBytes();
	private final static byte[] turnKey = ("turn").getBytes();
	private final static byte[] pastTurnKey = ("past-turn").getBytes();
	private final static byte[] recalcKey = ("recalc").getBytes();
	private final static byte[] softRecalcKey = ("soft-recalc").getBytes();
	private final static byte[] recalcConfirmKey = ("recalc-confirm").getBytes();
	private final static byte[] recalcTrafficKey = ("recalc-traffic").getBytes();
	private final static byte[] trafficCongestionKey = ("traffic-congestion").getBytes();
	private final static byte[] trafficIncidentKey = ("traffic-incident").getBytes();
	private final static byte[] trafficAlertKey = ("traffic-alert").getBytes();
	private final static byte[] trafficDelayKey = ("traffic-delay").getBytes();
	private final static byte[] calcKey = ("calc").getBytes();
	private final static byte[] speedLimitZoneKey = ("Speed-Limit-Zone").getBytes();
	private final static byte[] schoolZoneKey = "School-Zone".getBytes();
	private final static byte[] lookAheadKey = ("look-ahead").getBytes();
	private final static byte[] enhancedNavigationStartupKey = ("enhanced-navigation-startup")
			.getBytes();

	/**
	 * Each prompt lookup gets a fresh collector, so segments gathered by one call do not mix with
	 * those of another.
	 */
	private AudioInstructionState createCollector() {
		return new AudioInstructionState();
	}

	/**
	 * After this, findSection throws NullPointerException on the null root and getDefaultKeywords
	 * throws IllegalStateException until setConfig is called again.
	 */
	public void clear() {
		config = null;
	}

	public TpsNode getConfig() {
		return config;
	}

	/**
	 * Rejects a null DataFile but not null content. The content is cast to TpsNode, so content of
	 * another type raises ClassCastException.
	 */
	public void setConfig(DataFile element) {
		if (element == null) {
			throw new IllegalArgumentException("element is null");
		}
		config = (TpsNode) element.getContent();
	}

	/**
	 * Passes the current root, which is null before setConfig or after clear.
	 */
	public HovMapping getTextTable() {
		return HovMapping.getInstance(config);
	}

	/**
	 * Passes the current root, which is null before setConfig or after clear.
	 */
	public FontMappingTable getDisplayTable() {
		return FontMappingTable.getInstance(config);
	}

	/**
	 * Builds a table keyed by each direct child's name attribute, holding an AudioProperty with
	 * that child's text and duration. Children are read whatever their node name is, and attribute
	 * bytes are decoded as UTF-8. A null root is logged and reported as IllegalStateException
	 * rather than failing inside the loop.
	 */
	public Hashtable getDefaultKeywords() {
		Hashtable fctable = new Hashtable();
		TpsNode fontmappingconfig = null;

		if (config == null) {
			DebugLog2.logMessage("config is null.", 1024L, (byte) 1);
			throw new java.lang.IllegalStateException("config is null.");
		}

		fontmappingconfig = config;

		try {
			Enumeration e = fontmappingconfig.getChildren();
			while (e.hasMoreElements()) {
				TpsNode mapping = (TpsNode) e.nextElement();
				String m_name = new String(AttrStrings.getBytes(mapping, "name"), "UTF-8");
				String m_time = new String(AttrStrings.getBytes(mapping, "duration"), "UTF-8");
				String m_text = new String(AttrStrings.getBytes(mapping, "text"), "UTF-8");
				AudioProperty ap = new AudioProperty(m_name);
				ap.setAudioText(m_text);
				ap.setAudioTime(m_time);
				// Hashtable.put replaces an earlier entry with the same name, so when names repeat
				// the last child wins.
				fctable.put(m_name, ap);

			}
		} catch (UnsupportedEncodingException uex) {
			// UTF-8 is always available; the entries read so far are kept
		}

		return fctable;
	}

	/**
	 * Id of the image node from the ttf section for this position, or null when any lookup step
	 * finds nothing or throws.
	 */
	public String getText(int position, NavigationSession navigation) {
		return getPromptId(position, "ttf", navigation);
	}

	/**
	 * lookAhead selects the image-small section instead of image; the result otherwise follows
	 * getPromptId.
	 */
	public String getTextWithFlag(int position, boolean lookAhead, NavigationSession navigation) {
		return getPromptId(position, lookAhead ? "image-small" : "image", navigation);
	}

	/**
	 * Resolves the section, then the best instruction, then the first applicable image node, and
	 * returns its id attribute. Any exception, including one from the session, is logged at level
	 * 4 and turns into null, so callers cannot tell a missing prompt from a failure.
	 */
	private String getPromptId(int position, String section, NavigationSession navigation) {
		String result = null;

		try {
			int guidanceType = getNormalizedType(navigation, position);
			byte[] turnCode = getTurnCodeBytes(navigation, position);
			byte[] soundCode = getSoundCodeBytes(navigation, position);
			TpsNode sectionNode = findSection(section);
			if (sectionNode != null) {
				TpsNode instruction = findInstruction(sectionNode, guidanceType, turnCode, soundCode);
				if (instruction != null) {
					TpsNode imageNode = findImageNode(position, instruction, navigation);
					if (imageNode != null) {
						result = AttrStrings.getValue(imageNode, "id");
					}
				}
			}
		} catch (Exception ex) {
			DebugLog2.logExceptionLevel(ex, 1024L, (byte) 4);
		}
		return result;
	}

	/**
	 * Returns null when the audio mode is 7, 8, 9, 10, 13, 14, 15 or 20, which getTurnKeyBytes
	 * maps to recalc, soft-recalc, recalc-confirm, recalc-traffic, traffic-alert, traffic-delay,
	 * calc and enhanced-navigation-startup, and also when getTurnCode throws. If getAudioMode
	 * throws, the mode stays 0, which is not excluded, so the turn code is still fetched.
	 */
	private byte[] getTurnCodeBytes(NavigationSession navigation, int position) {
		byte[] result = null;
		int type = 0;
		try {
			type = navigation.getAudioMode(position);
		} catch (DataSourceException ex) {
		}

		// these position types don't have turn codes
		if (type != 7 && type != 8 && type != 9 && type != 15 && type != 13 && type != 14
				&& type != 10 && type != 20) {
			try {
				result = navigation.getTurnCode(position).getBytes();
			} catch (DataSourceException ex) {
			}
		}
		return result;
	}

	/**
	 * Same mode gate and fallbacks as getTurnCodeBytes, but for the sound code, which the callers
	 * use as the stacked code when matching instructions.
	 */
	private byte[] getSoundCodeBytes(NavigationSession navigation, int position) {
		byte[] result = null;
		int type = 0;
		try {
			type = navigation.getAudioMode(position);
		} catch (DataSourceException ex) {
		}
		// these position types don't have sound codes
		if (type != 7 && type != 8 && type != 9 && type != 15 && type != 13 && type != 14
				&& type != 10 && type != 20) {
			try {
				result = navigation.getSoundCode(position).getBytes();
			} catch (DataSourceException ex) {
			}
		}
		return result;
	}

	/**
	 * The speed-limits section is preferred; only when it is absent does speedLimitZoneType choose
	 * a fallback through getToneSection. Instructions are matched on the audio mode alone, since
	 * both codes are passed as null. Returns the collected segments, or null if there is no
	 * section, no instruction or nothing collected. Unlike getPromptsWithCode, an exception from
	 * the walk is not caught here.
	 */
	public Vector getSpeedLimitPrompts(int speedLimitZoneType, int position, boolean lookAhead,
			NavigationSession navigation) {
		Vector result = null;

		int guidanceType = getNormalizedType(navigation, position);

		// look in "speed-limits" section
		TpsNode sectionNode = findSection("speed-limits");
		if (sectionNode == null) {
			sectionNode = getToneSection(speedLimitZoneType);
		}

		if (sectionNode != null) {
			TpsNode instruction = findInstruction(sectionNode, guidanceType, null, null);

			if (instruction != null) {
				AudioInstructionState collector = createCollector();

				processChildren(instruction, collector, lookAhead, position, navigation);

				if (!collector.pronunSegments.isEmpty()) {
					result = collector.pronunSegments;
				}
			}
		}

		return result;
	}

	/**
	 * Shorthand for getPromptsWithCode with the turn code read from the position and short
	 * pronunciations on.
	 */
	public Vector getPrompts(int position, short level, boolean lookAhead, boolean isVocalize,
			NavigationSession navigation) {
		return getPromptsWithCode(position, level, lookAhead, isVocalize, navigation, null, true);
	}

	/**
	 * The section comes from level and isVocalize through findSectionBySize; the instruction is
	 * matched with the given or derived turn code and the position's sound code; its children are
	 * collected into a fresh collector. Returns null when nothing is found or collected.
	 */
	public Vector getPromptsWithCode(int position, short level, boolean lookAhead,
			boolean isVocalize, NavigationSession navigation, byte[] turnCodeStr,
			boolean shortPronun) {

		Vector result = null;
		int guidanceType = getNormalizedType(navigation, position);
		byte[] turnCode = turnCodeStr;
		// A caller-supplied turn code wins, even for audio modes that have no turn code of their
		// own; null means read it from the position.
		if (turnCodeStr == null)
			turnCode = getTurnCodeBytes(navigation, position);

		byte[] soundCode = getSoundCodeBytes(navigation, position);

		TpsNode sectionNode = findSectionBySize(level, isVocalize);
		if (sectionNode != null) {
			TpsNode instruction = findInstruction(sectionNode, guidanceType, turnCode, soundCode);
			if (instruction != null) {
				AudioInstructionState collector = createCollector();
				collector.setShortPronun(shortPronun);
				try {
					processChildren(instruction, collector, lookAhead, position, navigation);
				} catch (DataSourceException ex) {
					// A retry happens only while the session has one pending: the flag is cleared
					// first, then the lookup restarts through getPrompts at level 2, which rereads
					// the turn code and turns short pronunciations on, so turnCodeStr and
					// shortPronun are dropped. With the flag cleared, a failure that reaches this
					// catch during the retry goes to the else branch and returns null unless the
					// flag has been set again.
					if (navigation.isRetryPending()) {
						navigation.setRetryPending(false); // try once more
						return getPrompts(position, (short) 2, lookAhead,
								isVocalize, navigation);
					} else {
						// result is still null at this point, so anything collected before the
						// failure is discarded.
						return result;
					}
				}

				if (!collector.pronunSegments.isEmpty()) {
					result = collector.pronunSegments;
				}
			}
		}
		return result;
	}

	/**
	 * Long section (level 1), not vocalized, short pronunciations off. The turn code passed is the
	 * one getPromptsWithCode would derive anyway; for the excluded audio modes it is null, and
	 * getPromptsWithCode then reads it again.
	 */
	public Vector getAudioIds(int position, boolean lookAhead, NavigationSession navigation) {
		Vector result = null;

		result = getPromptsWithCode(position, (short) 1, lookAhead, false,
				navigation, getTurnCodeBytes(navigation, position), false);

		return result;
	}

	/**
	 * Depth-first search in child order: the first image child wins, and a matching conditional
	 * child is searched recursively. Once a conditional matches, its result is returned even when
	 * it is null, so later siblings are not tried. Conditionals that do not match are skipped.
	 */
	private TpsNode findImageNode(int position, TpsNode node, NavigationSession navigation) {

		if (node != null) {
			Enumeration e = node.getChildren();
			while (e.hasMoreElements()) {
				TpsNode child = (TpsNode) e.nextElement();
				if (child.getName().equals("image")) {
					return child;
				} else if (child.getName().equals("if-left-side-traffic")) {
					if (!navigation.isRightSideTraffic(position)) {
						return findImageNode(position, child, navigation);
					}
				} else if (child.getName().equals("if-right-side-traffic")) {
					if (navigation.isRightSideTraffic(position)) {
						return findImageNode(position, child, navigation);
					}
				} else if (child.getName().equals("if")) {
					// The three codes are recomputed for each if child. Position -3 reads the next
					// turn code from position 0 instead of calling getNextPosition.
					byte[] turnCode = getTurnCodeBytes(navigation, position);
					byte[] soundCode = getSoundCodeBytes(navigation, position);
					byte[] nextTurnCode = getTurnCodeBytes(navigation, position == -3 ? 0
							: navigation.getNextPosition(position));

					byte[] turn = AttrStrings.getBytes(child, "turn");
					byte[] stacknext = AttrStrings.getBytes(child, "stacknext");
					byte[] next = AttrStrings.getBytes(child, "next");

					// The condition holds only when all three checks give a nonzero result; an
					// empty attribute is passed as null, and indexOfBytes decides how that
					// compares.
					if (0 != StringUtils2.indexOfBytes((turn.length <= 0 ? null : turn), turnCode)
							&& 0 != StringUtils2.indexOfBytes((stacknext.length <= 0 ? null
									: stacknext), soundCode)
							&& 0 != StringUtils2.indexOfBytes((next.length <= 0 ? null : next),
									nextTurnCode)) {
						return findImageNode(position, child, navigation);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Type 1 picks the short section. Every other value picks tone, including 2 and 3, whose cases
	 * leave the switch without changing the name. Returns null if that section is absent.
	 */
	private TpsNode getToneSection(int type) {
		TpsNode result = null;
		String sectionName = "tone";
		switch (type) {
		case 1:
			sectionName = "short";
			break;
		case 2:
		case 3:
		}
		result = findSection(sectionName);
		return result;
	}

	/**
	 * Reads the audio mode and folds some values: 0, which is also the result when getAudioMode
	 * throws, becomes 2; 3 becomes 4; 19 becomes 5. Other values pass through, so the result is
	 * never 0. For example, mode 19 is matched against instructions as mode 5, so getTurnKeyBytes
	 * gives the turn keyword rather than look-ahead.
	 */
	private int getNormalizedType(NavigationSession navigation, int position) {
		int result = 0;
		try {
			result = navigation.getAudioMode(position);
		} catch (DataSourceException ex) {
		}

		if (result == 0) {
			result = 2;
		} else if (result == 3) {
			result = 4;
		} else if (result == 19) {
			result = 5;
		}
		return result;
	}

	private void applyExpressionBranch(TpsNode node, NodeVisitor handler, boolean lookAhead,
			int position, NavigationSession navigation) {

		// Children are read in order, and each "then" or "else" follows the most recent
		// "expression" before it. Before any expression the condition is false, so an early "else" runs
		// and an early "then" does not.
		Enumeration children = node.getChildren();
		boolean conditionMet = false;
		while (children.hasMoreElements()) {
			TpsNode child = (TpsNode) children.nextElement();
			if (child.getName().equals("expression")) {
				// A new evaluator is built for each expression, so each one replaces the previous
				// condition. For example, the sequence expression (false), then, expression
				// (true), then runs only the second then.
				conditionMet = new ConditionEvaluator(child, handler, lookAhead, position, navigation)
						.getResult();
			} else if (child.getName().equals("then") && conditionMet) {
				processChildren(child, handler, lookAhead, position, navigation);
			} else if (child.getName().equals("else") && !conditionMet) {
				processChildren(child, handler, lookAhead, position, navigation);
			}
		}
	}

	/**
	 * Turns an expression subtree into one boolean. Each not, and and or child is evaluated
	 * recursively in its own mode, each value child through evaluateNamedCondition, and other
	 * children are ignored; the node's mode then combines the gathered values.
	 */
	class ConditionEvaluator {

		/**
		 * Modes: plain takes the first value, not negates the first value, and requires all
		 * values, or requires any.
		 */
		private final static byte MODE_PLAIN = 0;

		private final static byte MODE_NOT = 1;

		private final static byte MODE_AND = 2;

		private final static byte MODE_OR = 3;

		/**
		 * Captured at construction; every value key in the subtree is evaluated with this same
		 * position, session and lookAhead.
		 */
		private TpsNode node;

		private NodeVisitor handler;

		private boolean lookAhead;

		private int guidancePosition;

		private NavigationSession source;

		ConditionEvaluator(TpsNode node, NodeVisitor handler, boolean lookAhead, int position,
				NavigationSession navigation) {

			this.node = node;
			this.handler = handler;
			this.lookAhead = lookAhead;
			guidancePosition = position;
			source = navigation;
		}

		/**
		 * True for an empty list, so an and node with no recognized children evaluates to true.
		 */
		private boolean allTrue(Vector values) {
			boolean result = false;
			for (int i = 0; i < values.size(); i++)
				if (!((Boolean) values.elementAt(i)))
					return false;

			result = true;
			return result;
		}

		/**
		 * False for an empty list, so an or node with no recognized children evaluates to false.
		 */
		private boolean anyTrue(Vector values) {
			boolean result = false;
			for (int i = 0; i < values.size(); i++)
				if (((Boolean) values.elementAt(i))) {
					result = true;
					break;
				}

			return result;
		}

		/**
		 * Looks only at the first value and ignores the others; a not node with no recognized
		 * children makes elementAt throw ArrayIndexOutOfBoundsException.
		 */
		private boolean firstIsFalse(Vector values) {
			return !((Boolean) values.elementAt(0));
		}

		/**
		 * Every child is evaluated and stored in document order before the mode combines them, so
		 * an and or or node evaluates all of its children even after one has already decided the
		 * result.
		 */
		private boolean evaluateNode(TpsNode node, byte mode) {
			Vector values = new Vector();
			Enumeration children = node.getChildren();
			while (children.hasMoreElements()) {
				TpsNode child = (TpsNode) children.nextElement();
				if (child.getName().equals("not")) {
					boolean value = evaluateNode(child, (byte) 1);
					values.addElement(new Boolean(value));
				} else if (child.getName().equals("and")) {
					boolean value = evaluateNode(child, (byte) 2);
					values.addElement(new Boolean(value));
				} else if (child.getName().equals("or")) {
					boolean value = evaluateNode(child, (byte) 3);
					values.addElement(new Boolean(value));
				} else if (child.getName().equals("value")) {
					String key = AttrStrings.getString(child, "key");
					boolean value = evaluateNamedCondition(key, handler, lookAhead, guidancePosition, source);
					values.addElement(new Boolean(value));
				}
			}

			boolean result = false;
			switch (mode) {
			// Plain mode with no values yields false; with several values only the first counts,
			// so value children giving true then false give true.
			case 0: // '\0'
				if (!values.isEmpty()) {
					result = ((Boolean) values.elementAt(0)).booleanValue();
				}
				break;

			case 1: // '\001'
				result = firstIsFalse(values);
				break;

			case 2: // '\002'
				result = allTrue(values);
				break;

			case 3: // '\003'
				result = anyTrue(values);
				break;
			}
			return result;
		}

		/**
		 * The expression node is read in plain mode, so only its first recognized child decides
		 * the result.
		 */
		boolean getResult() {
			return evaluateNode(node, (byte) 0);
		}

	}

	/**
	 * Maps a value key to a session query at the given position. Unknown keys, and keys whose
	 * query comes back false, give false. Unlike the helpers that read codes, the getAudioMode
	 * calls here are not wrapped, so their exceptions reach the caller.
	 */
	private boolean evaluateNamedCondition(String key, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation) {

		boolean result = false;
		if (key.equals("lane-guidance")) {
			int audioMode = navigation.getAudioMode(position);
			result = navigation.hasLaneGuidance(position, audioMode);
		} else if (key.equals("natural-guidance")) {
			int audioMode = navigation.getAudioMode(position);
			result = navigation.hasNaturalGuidance(position, audioMode);
		} else if (key.equals("dpronun-available")) {
			result = navigation.isDestinationPronunAvailable(position);
		} else if (key.equals("prepare-played")) {
			result = navigation.isPreparePlayed();
		} else if (key.equals("continue-played")) {
			result = navigation.isContinuePlayed();
		} else if (key.equals("gp-traffic-light")) {
			// Each gp- key passes its own point type number with negate false, which is the same
			// query as if-guidance-point-type without the ! prefix.
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 2, false);
		} else if (key.equals("gp-stop-sign")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 1, false);
		} else if (key.equals("gp-end-of-the-road")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 3, false);
		} else if (key.equals("gp-bridge")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 4, false);
		} else if (key.equals("gp-street-count")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 5, false);
		} else if (key.equals("gp-train-tracks")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 6, false);
		} else if (key.equals("gp-natural-gp")) {
			result = navigation.isGuidancePointType(position, navigation.getAudioMode(position), 7, false);
		} else if (key.equals("gps-poor")) {
			result = navigation.isGpsPoor();
		} else if (key.equals("lookahead")) {
			result = lookAhead;
		} else if (key.equals("hwy-exit")) {
			result = navigation.isHighwayExit(position);
		} else if (key.equals("unnamed")) {
			result = navigation.isUnnamed(position);
		} else if (key.equals("stack-advise")) {
			// True when a non-empty sound code exists, the same test if-stack uses.
			byte[] soundCode = getSoundCodeBytes(navigation, position);
			if (soundCode != null && soundCode.length > 0) {
				result = true;
			}
		} else if (key.equals("stacked-sound")) {
			result = navigation.isStackedSound();
		} else if (key.equals("next-named")) {
			// findLastUnnamed returns -1 only when a lookup throws, so this is true whenever the
			// scan for a named position completes.
			int unnamed = findLastUnnamed(navigation, position);
			if (unnamed != -1) {
				result = true;
			}
		} else if (key.equals("toward-name")) {
			result = navigation.hasTowardName(position);
		} else if (key.equals("traffic-delay-threshold")) {
			// True only above 50, so exactly 50 gives false.
			result = navigation.getTrafficPercent() > 50;
		} else if (key.equals("ti-road-pronun") || key.equals("ti-origin-pronun")) {
			// Both keys share one test: any non-null incident gives true.
			java.lang.Object incident = navigation.getTrafficIncident();
			if (incident != null) {
				result = true;
			}
		} else if (key.equals("tc-road-pronun")) {
			// An index of -1 gives false without calling hasTcRoadPronun; otherwise the index is
			// read a second time for that check.
			int tcIndex = navigation.getTcIndex();
			if (tcIndex == -1) {
				result = false;
			} else {
				boolean hasPronun = navigation.hasTcRoadPronun(navigation.getTcIndex());
				if (hasPronun) {
					result = true;
				}
			}
		} else if (key.equals("in-congestion")) {
			result = navigation.isInCongestion();
		} else if (key.equals("button-pressed")) {
			result = navigation.isButtonPressed();
		} else if (key.equals("position-continue")) {
			// Compares the raw mode, not the normalized one, so mode 0 does not count as continue
			// here and mode 3 does not count as prepare.
			result = navigation.getAudioMode(position) == 2;
		} else if (key.equals("position-prepare")) {
			result = navigation.getAudioMode(position) == 4;
		} else if (key.equals("position-turn")) {
			// True for mode 5 or 6; the mode is read once for each comparison.
			result = navigation.getAudioMode(position) == 5
					|| navigation.getAudioMode(position) == 6;
		} else if (key.equals("first-maneuver-heading")) {
			// Always asks about index 0, whatever position is.
			result = !navigation.isHeadingSuppressed(0);
		} else if (key.equals("first-maneuver-cross-street")) {
			result = navigation.isFirstManeuverCrossStreet();
		} else if (key.equals("vehicle-type-pedestrian")) {
			result = navigation.isPedestrian();
		} else if (key.equals("long-maneuver")) {
			result = navigation.isLongManeuver(position);
		}
		return result;
	}

	/**
	 * Dispatches on the node name. Most if- tags visit the children at the same position only when
	 * their test holds, and names not listed do nothing. isVocalize only affects the pronunciation
	 * tags. A DataSourceException is rethrown while the session has a retry pending, so
	 * getPromptsWithCode can restart the lookup; otherwise it is logged at level 2 and the node is
	 * skipped.
	 */
	public void processNode(TpsNode node, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation, boolean isVocalize) {
		try {
			if (node.getName().equals("if")) {
				processIfNode(node, handler, lookAhead, position, navigation);
			} else if (node.getName().equals("if-start-name")) {
				Place2 pl = navigation.getStartPlace();
				if (pl != null && pl.getName() != null && pl.getName().length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-start-phonenum")) {
				Place2 pl = navigation.getStartPlace();
				// Only the first phone number is checked, and only when at least one exists.
				if (pl != null && pl.getPhoneNumberCount() > 0
						&& pl.getPhoneNumber(0).getNumber().length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-destination-name")) {
				Place2 pl = navigation.getDestinationPlace();
				if (pl != null && pl.getName() != null && pl.getName().length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-destination-phonenum")) {
				Place2 pl = navigation.getDestinationPlace();
				if (pl != null && pl.getPhoneNumberCount() > 0
						&& pl.getPhoneNumber(0).getNumber().length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-oname")) {
				String oName = navigation.getOriginName(position);
				if (oName != null && oName.length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-dname")) {
				String dName = navigation.getDestinationName(position);
				if (dName != null && dName.length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-dname-base")) {
				String dNameBase = navigation.getDestinationNameBase(position);
				if (dNameBase != null && dNameBase.length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-aname")) {
				String aName = navigation.getAheadName(position);
				if (aName != null && aName.length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-aname-base")) {
				String anameBase = navigation.getAheadNameBase(position);
				if (anameBase != null && anameBase.length() > 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("next")) {
				try {
					// Children are visited at the next position with the processing-next flag on.
					// The finally block turns it off even on an exception, so a nested next also
					// leaves it off instead of restoring an outer true.
					navigation.setProcessingNext(true);
					processChildren(node, handler, lookAhead, navigation.getNextPosition(position),
							navigation);
				} finally {
					navigation.setProcessingNext(false);
				}
			} else if (node.getName().equals("if-equal")) {
				processEqualNode(node, handler, lookAhead, position, navigation);
			} else if (node.getName().equals("if-not-equal")) {
				processNotEqualNode(node, handler, lookAhead, position, navigation);
			} else if (node.getName().equals("if-stack")) {
				// Besides gating the children, a non-empty sound code turns stack enabling on
				// before they run, and it is left on.
				byte[] soundCode = getSoundCodeBytes(navigation, position);
				if (soundCode != null && soundCode.length > 0) {
					navigation.setStackEnabled(true);
					processChildren(node, handler, lookAhead, position, navigation);
				} else {
					return;
				}

			} else if (node.getName().equals("if-not-stack")) {
				byte[] soundCode = getSoundCodeBytes(navigation, position);
				if (soundCode == null || soundCode.length == 0) {
					processChildren(node, handler, lookAhead, position, navigation);
				} else {
					return;
				}
			} else if (node.getName().equals("turn-sound")) {
				// Decides whether this is a traffic case: first the nearest enclosing section,
				// which counts only if its name is traffic; failing that, any enclosing
				// instruction whose turn attribute starts with TI or TC.
				boolean isTrafficIncident = false;
				TpsNode parent = node.getParent();
				while (parent != null) {
					if (parent.getName().equals("section")) {
						if (AttrStrings.getString(parent, "name")
								.equals("traffic")) {
							isTrafficIncident = true;
						}
						break;
					} else {
						parent = parent.getParent();
					}
				}

				if (!isTrafficIncident) {
					TpsNode instruction = node.getParent();
					while (instruction != null) {
						if (instruction.getName().equals("instruction")
								&& (AttrStrings.getString(instruction, "turn")
										.startsWith("TI") || AttrStrings.getString(
										instruction, "turn").startsWith("TC"))) {
							isTrafficIncident = true;
							break;
						} else {
							instruction = instruction.getParent();
						}
					}
				}

				int guidanceType = getNormalizedType(navigation, position);
				byte[] turnCodeBytes = getTurnCodeBytes(navigation, position);

				// In the traffic case the session's traffic turn code replaces the position's
				// code, even for audio modes that have none.
				if (isTrafficIncident) {
					turnCodeBytes = navigation.getTrafficTurnCode().getBytes();

				}
				// The turn-sounds group is scanned for the first define-turn-sound whose pos
				// matches this node's pos, or the keyword for the normalized mode when pos is
				// empty, and whose turn matches the code; only that definition's children are
				// visited.
				if (turnCodeBytes != null && turnCodeBytes.length > 0) {
					byte[] pos = AttrStrings.getBytes(node, "pos");
					if (pos.length == 0) {
						pos = getTurnKeyBytes(guidanceType);
					}
					TpsNode soundconfig = AttrChild
							.findChild(config, "turn-sounds");
					if (soundconfig != null) {
						Enumeration e = soundconfig.getChildren();
						while (e.hasMoreElements()) {
							TpsNode item = (TpsNode) e.nextElement();
							byte[] posT = AttrStrings.getBytes(item,
									"pos");
							byte[] turnCode = AttrStrings.getBytes(item,
									"turn");
							if (item.getName().equals("define-turn-sound")
									&& 0 != StringUtils2
											.indexOfBytes(
													(posT.length <= 0 ? null
															: posT),
													pos)) {
								if (0 != StringUtils2.indexOfBytes(
										(turnCode.length <= 0 ? null
												: turnCode), turnCodeBytes)) {

									processChildren(item, handler,
											lookAhead, position, navigation);
									break;
								}
							}
						}
					}
				}

			} else if (node.getName().equals("stack-sound")) {

				// Uses the raw audio mode, so mode 0 skips the node; the normalized mode used
				// elsewhere is never 0.
				int guidanceType = navigation.getAudioMode(position);
				byte[] soundCode = getSoundCodeBytes(navigation, position);
				if (soundCode != null && soundCode.length > 0
						&& guidanceType != 0) {
					TpsNode sectionNode = findSection("long");
					if (sectionNode != null) {
						String pos = AttrStrings.getValue(node,
								"pos");
						// A pos keyword from parseTurnType overrides the mode, for example
						// pos=prepare gives 4; an absent or unknown pos gives 0 and keeps the raw
						// mode.
						int type = parseTurnType(pos);
						if (type == 0) {
							type = guidanceType;
						}
						// In the long section the sound code is matched as the instruction's turn
						// code, with no stacked code.
						TpsNode instruction = findInstruction(sectionNode,
								type, soundCode, null);
						if (instruction != null) {
							int prevTurnType = 0;
							boolean savePlace = false;

							// Session state for the stacked walk: stacked sound on, announcement
							// kind set to type, stacked-first off; the children run at the next
							// position.
							navigation.setStackedSound(true);

							// The previous override is put back when one existed before this
							// node. Otherwise the override set here is cleared.
							if (navigation.hasTurnTypeOverride()) {
								prevTurnType = navigation.getTurnTypeOverride();
								savePlace = true;
							}
							navigation.setAnnouncementKind(type);
							try {
								navigation.setStackedFirst(false);
								processChildren(instruction, handler, lookAhead,
										navigation.getNextPosition(position), navigation);
								navigation.setStackEnabled(true);
							} finally {
								// Restoring happens in finally, so an exception in the walk still
								// resets the announcement kind, turns stacked sound off and resets
								// the stack; the setStackEnabled call above runs only when the
								// walk completes.
								if (savePlace) {
									navigation.setAnnouncementKind(prevTurnType);
								} else {
									navigation.clearAnnouncementKind();
								}
								navigation.setStackedSound(false);
								navigation.resetStack();
							}
						}

					} else {
						return;
					}
				} else {
					return;
				}

			} else if (node.getName().equals("transition-sound")) {

				// getNormalizedType never returns 0, so here only the non-empty turn code decides
				// whether the node runs.
				int guidanceType = getNormalizedType(navigation, position);
				byte[] turnCodeBytes = getTurnCodeBytes(navigation, position);

				if (turnCodeBytes != null && turnCodeBytes.length > 0
						&& guidanceType != 0) {
					byte[] pos = AttrStrings.getBytes(node, "pos");

					if (pos == null || pos.length == 0) {
						pos = getTurnKeyBytes(guidanceType);
					}

					TpsNode soundconfig = AttrChild
							.findChild(config, "transition-sounds");
					if (soundconfig != null) {
						Enumeration e = soundconfig.getChildren();
						while (e.hasMoreElements()) {
							TpsNode item = (TpsNode) e.nextElement();
							byte[] posT = AttrStrings.getBytes(item,
									"pos");
							byte[] turnCode = AttrStrings.getBytes(item,
									"turn");
							// The first define-transition-sound in transition-sounds whose pos and
							// turn both match wins; a missing group returns without visiting
							// anything.
							if (item.getName().equals(
									"define-transition-sound")
									&& 0 != StringUtils2.indexOfBytes(
											(posT.length <= 0 ? null : posT),
											pos)

									&& 0 != StringUtils2.indexOfBytes(
											(turnCode.length <= 0 ? null
													: turnCode), turnCodeBytes)) {
								processChildren(item, handler, lookAhead, position,
										navigation);
								break;

							}
						}
					} else {
						return;// no transition sound tag found.
					}
				} else {
					return;
				}

			} else if (node.getName().equals("stack-transition-sound")) {

				// Same search over transition-sounds as transition-sound, but gated on the raw
				// mode, and the sound code is matched against each definition's turn attribute.
				int guidanceType = navigation.getAudioMode(position);
				byte[] soundCode = getSoundCodeBytes(navigation, position);

				if (soundCode != null && soundCode.length > 0
						&& guidanceType != 0) {
					byte[] pos = AttrStrings.getBytes(node, "pos");

					if (pos == null || pos.length == 0) {
						pos = getTurnKeyBytes(guidanceType);
					}

					TpsNode soundconfig = AttrChild
							.findChild(config, "transition-sounds");
					if (soundconfig != null) {
						Enumeration e = soundconfig.getChildren();
						while (e.hasMoreElements()) {
							TpsNode item = (TpsNode) e.nextElement();
							byte[] posT = AttrStrings.getBytes(item,
									"pos");
							byte[] turnCode = AttrStrings.getBytes(item,
									"turn");
							if (item.getName().equals(
									"define-transition-sound")
									&& 0 != StringUtils2.indexOfBytes(
											(posT.length <= 0 ? null : posT),
											pos)

									&& 0 != StringUtils2.indexOfBytes(
											(turnCode.length <= 0 ? null
													: turnCode), soundCode)) {
								processChildren(item, handler, lookAhead, position,
										navigation);
								break;

							}
						}
					} else {
						return;// no transition sound tag found.
					}
				} else {
					return;
				}

			} else if (node.getName().equals("if-unnamed")) {
				if (navigation.isUnnamed(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-stacked-sound")) {
				if (navigation.isStackedSound()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-stacked-sound")) {
				if (!navigation.isStackedSound()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-continue-played")) {
				if (navigation.isContinuePlayed()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-continue-played")) {
				if (!navigation.isContinuePlayed()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-unnamed")) {
				if (!navigation.isUnnamed(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-toward-name")) {
				if (navigation.hasTowardName(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-toward-name")) {
				if (!navigation.hasTowardName(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-next-named")) {
				int unnamed = findLastUnnamed(navigation, position);
				if (unnamed != -1) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-next-named")) {
				int unnamed = findLastUnnamed(navigation, position);
				if (unnamed == -1) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("next-named")) {
				int unnamed = findLastUnnamed(navigation, position);
				if (unnamed != -1) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-lookahead")) {
				if (lookAhead) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-lookahead")) {
				if (!lookAhead) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-next-named-dist-lt-max")) {
				// Children run when the distance summed by getTotalDistance, from this position to
				// the first named one, is at most the session maximum; an equal value passes.
				double totalDistance = getTotalDistance(navigation, position);

				if (totalDistance <= navigation.getMaxDistance()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-navigating")) {
				if (navigation.isNavigating()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-navigating")) {
				if (!navigation.isNavigating()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-ferry-on-route")) {
				if (navigation.isFerryOnRoute()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-show-speed-camera")) {
				if (navigation.isShowSpeedCamera()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("next-significant")) {
				// Forces stacked sound on while visiting the next significant position and then
				// restores the previous value, whereas stack-sound always turns it off afterwards.
				// When there is no next significant position (-1) nothing is visited.
				boolean savedStacked = navigation.isStackedSound();
				navigation.setStackedSound(true);
				try {
					int next = navigation.getNextSignificantPosition(position);
					if (next != -1) {
						processChildren(node, handler, lookAhead, next,
								navigation);
					}

				} finally {
					navigation.setStackedSound(savedStacked);
				}
			} else if (node.getName().equals("if-lane-guidance")) {
				int audioMode = navigation.getAudioMode(position);
				boolean laneGuidance = navigation.hasLaneGuidance(position, audioMode);
				if (laneGuidance) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-lane-guidance")) {
				int audioMode = navigation.getAudioMode(position);
				boolean laneGuidance = navigation.hasLaneGuidance(position, audioMode);
				if (!laneGuidance) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-hwy-exit")) {
				if (navigation.isHighwayExit(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-hwy-exit")) {
				if (!navigation.isHighwayExit(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-gps-poor")) {
				if (navigation.isGpsPoor()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}

			} else if (node.getName().equals("if-not-gps-poor")) {
				if (!navigation.isGpsPoor()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}

			} else if (node.getName().equals("if-natural-guidance")) {
				int audioMode = navigation.getAudioMode(position);
				boolean naturalguidance = navigation.hasNaturalGuidance(position, audioMode);
				if (naturalguidance) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-natural-guidance")) {
				int audioMode = navigation.getAudioMode(position);
				boolean naturalguidance = navigation.hasNaturalGuidance(position, audioMode);
				if (!naturalguidance) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-fmrpronun-available")) {
				// When not vocalizing, the positive pronunciation tags pass unconditionally and
				// if-not-dpronun-available never passes.
				if (!isVocalize || navigation.isFmrPronunAvailable()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-dpronun-available")) {
				if (!isVocalize || navigation.isDestinationPronunAvailable(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-dpronun-available")) {
				if (isVocalize && !navigation.isDestinationPronunAvailable(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}

			} else if (node.getName().equals("if-opronun-available")) {
				// The origin pronunciation tags ignore isVocalize.
				if (navigation.isOriginPronunAvailable(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}

			} else if (node.getName().equals("if-not-opronun-available")) {
				if (!navigation.isOriginPronunAvailable(position)) {
					processChildren(node, handler, lookAhead, position, navigation);
				}

			} else if (node.getName().equals("if-prepare-played")) {
				if (navigation.isPreparePlayed()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-prepare-played")) {
				if (!navigation.isPreparePlayed()) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-guidance-point-type")) {
				// A leading ! sets negate and replaces the text with what extractDigits returns
				// before parsing. Integer.parseInt throws NumberFormatException on a non-numeric
				// type, and the DataSourceException catch below does not handle it.
				int audioMode = navigation.getAudioMode(position);
				boolean negate = false;
				int pointType = 0;
				String type = new String(AttrStrings.getBytes(node,
						"type"));
				if (type.startsWith("!")) {
					type = StringUtils2.extractDigits(type);
					negate = true;
				}
				pointType = Integer.parseInt(type);
				boolean guidancePoint = navigation.isGuidancePointType(position, audioMode, pointType, negate);
				if (guidancePoint) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-condition")) {
				// Hands off to applyExpressionBranch, which reads the expression, then and else
				// children in order.
				applyExpressionBranch(node, handler, lookAhead, position, navigation);
			} else if (node.getName().equals("if-first-maneuver-heading")) {
				// The heading tests always ask about index 0, whatever position is.
				boolean headingSuppressed = navigation.isHeadingSuppressed(0);
				if (!headingSuppressed) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-first-maneuver-heading")) {
				boolean headingSuppressed = navigation.isHeadingSuppressed(0);
				if (headingSuppressed) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-first-maneuver-cross-street")) {
				boolean firstManeuverCrossStreet = navigation.isFirstManeuverCrossStreet();
				if (firstManeuverCrossStreet) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-not-first-maneuver-cross-street")) {
				boolean firstManeuverCrossStreet = navigation.isFirstManeuverCrossStreet();
				if (!firstManeuverCrossStreet) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-direction-to-route")) {
				boolean directionToRoute = navigation.hasDirectionToRoute();
				if (directionToRoute) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			} else if (node.getName().equals("if-no-direction-to-route")) {
				boolean directionToRoute = navigation.hasDirectionToRoute();
				if (!directionToRoute) {
					processChildren(node, handler, lookAhead, position, navigation);
				}
			}
			// unknown node names are ignored
		} catch (DataSourceException ex) {
			// Enclosing processNode calls check the same flag, so the exception keeps moving up
			// while it is set.
			if (navigation.isRetryPending()) {
				throw ex;
			} else {
				DebugLog2.logExceptionLevel(ex, 1024L, (byte) 2);
			}
		}
	}

	public void processIfSignificantNext(TpsNode node, NodeVisitor handler, boolean lookAhead,
			int position, NavigationSession navigation) {
		// The next significant position only gates the children; they are still visited at position.
		int next = navigation.getNextSignificantPosition(position);
		if (next != -1) {
			processChildren(node, handler, lookAhead, position, navigation);
		}
	}

	/**
	 * Level 1 gives long-annc when vocalizing, else long. Level 2 tries short-annc when
	 * vocalizing, then short, then long. Level 3 gives tone when not vocalizing and otherwise
	 * behaves like level 2. Other levels return null. For example, level 3 vocalized with only
	 * long defined returns long.
	 */
	private TpsNode findSectionBySize(short level, boolean isVocalize) {
		TpsNode result = null;

		switch (level) {
		case 1:
			if (isVocalize) {
				result = findSection("long-annc");
				if (result != null) {
					return result;
				}
			}
			result = findSection("long");
			break;

		case 2:
			if (isVocalize) {
				result = findSection("short-annc");
			}
			if (result == null) {
				result = findSection("short");
			}
			if (result != null) {
				return result;
			}
			// fall back to the long section
			result = findSection("long");
			break;
		case 3:
			if (!isVocalize) {
				return findSection("tone");
			}
			result = findSection("short-annc");
			if (result == null) {
				result = findSection("short");
			}
			if (result != null) {
				return result;
			}
			// fall back to the long section
			result = findSection("long");
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Only unnamed and navigating are known; any other name throws, which compareNameFlags turns
	 * into false.
	 */
	protected boolean evalNameFlag(NavigationSession navigation, String flag, int position)
			throws DataSourceException {
		if (flag.equals("unnamed")) {
			return navigation.isUnnamed(position);
		} else if (flag.equals("navigating")) {
			return navigation.isNavigating();
		} else {
			throw new DataSourceException("invalid name");
		}
	}

	/**
	 * Names not listed throw DataSourceException, which compareNumericAttrs turns into an unequal
	 * result.
	 */
	protected double getDistanceValue(NavigationSession navigation, String name, int position)
			throws DataSourceException {
		if (name.equals("dist")) {
			return navigation.getDistance(position);
		} else if (name.equals("mdist")) {
			return navigation.getManeuverDistance(position);
		} else if (name.equals("maxdist")) {
			return navigation.getMaxDistance();
		} else if (name.equals("aheaddist")) {
			return navigation.getAheadDistance(position);
		} else if (name.equals("tripremaindist")) {
			return navigation.getTripRemainDistance();
		} else if (name.equals("stackdist")) {
			return navigation.getStackDistance(position);
		} else {
			throw new DataSourceException("invalid name");
		}

	}

	/**
	 * navpos yields the raw audio mode widened to long. Names not listed throw, which
	 * compareTimeAttrs turns into false.
	 */
	protected long getTimeValue(NavigationSession navigation, String name, int position)
			throws DataSourceException {
		if (name.equals("triptime")) {
			return navigation.getTripTime();
		} else if (name.equals("navpos")) {
			return navigation.getAudioMode(position);
		} else if (name.equals("step")) {
			return navigation.getStepNumber(position);
		} else if (name.equals("totalsteps")) {
			return navigation.getTotalSteps(position);
		} else if (name.equals("tripremaintime")) {
			return navigation.getTripRemainingTime();
		} else {
			throw new DataSourceException("invalid name");
		}
	}

	/**
	 * tcode and scode read the codes directly, without the audio mode gate used by
	 * getTurnCodeBytes.
	 */
	protected String getStringValue(NavigationSession navigation, String name, int position)
			throws DataSourceException {
		if (name.equals("cardinal")) {
			return navigation.getCardinal(position);
		} else if (name.equals("oname")) {
			return navigation.getOriginName(position);
		} else if (name.equals("dname")) {
			return navigation.getDestinationName(position);
		} else if (name.equals("dname-base")) {
			return navigation.getDestinationNameBase(position);
		} else if (name.equals("aname")) {
			return navigation.getAheadName(position);
		} else if (name.equals("aname-base")) {
			return navigation.getAheadNameBase(position);
		} else if (name.equals("tcode")) {
			return navigation.getTurnCode(position);
		} else if (name.equals("scode")) {
			return navigation.getSoundCode(position);
		} else {
			throw new DataSourceException("invalid name");
		}
	}

	public double getTotalDistance(NavigationSession navigation, int position) throws DataSourceException {
		// A failed distance lookup at position propagates to the caller.
		double distance = navigation.getDistance(position);

		int lastunnamed = findLastUnnamed(navigation, position);
		// Adds distances up to and including the position from findLastUnnamed. With position = 4 and a
		// result of 6, the distances at 4, 5 and 6 are summed; with -1 or position, only position counts.
		for (int i = position + 1; i <= lastunnamed; i++) {
			try {
				distance += navigation.getDistance(i);
			} catch (DataSourceException dex) {
				// A failed lookup after position stops the sum and keeps what was added so far.
				break;
			}
		}
		return distance;
	}

	/**
	 * Returns the first position at or after position for which isUnnamed is false, or -1 if a lookup
	 * throws. For example, with 4 and 5 unnamed and 6 named it returns 6; if position itself is named, position
	 * is returned.
	 */
	protected int findLastUnnamed(NavigationSession navigation, int position) {
		int result = position;
		try {
			// The scan stops only at a named position or at a lookup that throws.
			while (navigation.isUnnamed(result)) {
				result++;
			}
		} catch (DataSourceException ex) {
			result = -1;
		}
		return result;
	}

	/**
	 * Same three-code test as the if branch of findImageNode, except that a match visits the
	 * children instead of searching them for an image.
	 */
	protected void processIfNode(TpsNode node, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation) {
		byte[] turnCode = getTurnCodeBytes(navigation, position);
		byte[] soundCode = getSoundCodeBytes(navigation, position);
		byte[] nextTurnCode = getTurnCodeBytes(navigation, position == -3 ? 0
				: navigation.getNextPosition(position));

		byte[] turn = AttrStrings.getBytes(node, "turn");
		byte[] stacknext = AttrStrings.getBytes(node,
				"stacknext");
		byte[] next = AttrStrings.getBytes(node, "next");

		if (0 != StringUtils2.indexOfBytes((turn.length <= 0 ? null : turn), turnCode)
				&& 0 != StringUtils2.indexOfBytes((stacknext.length <= 0 ? null : stacknext),
						soundCode)
				&& 0 != StringUtils2.indexOfBytes((next.length <= 0 ? null : next), nextTurnCode)) {
			processChildren(node, handler, lookAhead, position, navigation);
		}
	}

	protected void processEqualNode(TpsNode node, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation) {
		if (checkDistanceCondition(node, position, navigation)) {
			processChildren(node, handler, lookAhead, position, navigation);
		}
	}

	/**
	 * if-not-equal also passes when a lookup fails or s1 is unknown, since checkDistanceCondition
	 * then returns false.
	 */
	protected void processNotEqualNode(TpsNode node, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation) {
		if (!checkDistanceCondition(node, position, navigation)) {
			processChildren(node, handler, lookAhead, position, navigation);
		}
	}

	/**
	 * Hands every child, in order, to the visitor together with the configuration root and this
	 * selector; what each child does is up to the visitor.
	 */
	protected void processChildren(TpsNode parent, NodeVisitor handler, boolean lookAhead, int position,
			NavigationSession navigation) {
		Enumeration e = parent.getChildren();
		while (e.hasMoreElements()) {
			handler.visitNode(config, (TpsNode) e.nextElement(), handler, lookAhead, position, navigation,
					this);
		}
	}

	/**
	 * s1 picks the comparison family and s2 is read with that family's getter, so both names must
	 * belong to it. For example, s1=dist and s2=maxdist compare the distance at position with the
	 * session maximum. An unknown s1 gives false.
	 */
	protected boolean checkDistanceCondition(TpsNode node, int position, NavigationSession navigation) {
		String symbol1 = AttrStrings.getString(node, "s1");
		String symbol2 = AttrStrings.getString(node, "s2");

		if (symbol1.equals("dist") || symbol1.equals("mdist") || symbol1.equals("tripdist")) {
			return compareNumericAttrs(node, position, symbol1, symbol2, navigation);
		} else if (symbol1.equals("triptime") || symbol1.equals("navpos")) {
			return compareTimeAttrs(node, position, symbol1, symbol2, navigation);
		} else if (symbol1.equals("cardinal") || symbol1.equals("oname") || symbol1.equals("dname")
				|| symbol1.equals("aname") || symbol1.equals("tcode") || symbol1.equals("scode")) {
			return compareStringValues(node, position, symbol1, symbol2, navigation);
		} else if (symbol1.equals("start") || symbol1.equals("destination")) {
			return compareEndpoints(node, position, symbol1, symbol2, navigation);
		} else if (symbol1.equals("unnamed")) {
			return compareNameFlags(node, position, symbol1, symbol2, navigation);
		}

		return false;
	}

	/**
	 * Exact double equality; any lookup failure gives false.
	 */
	protected boolean compareNumericAttrs(TpsNode node, int position, String aName, String aName2,
			NavigationSession navigation) {
		boolean equal = false;

		try {
			double val1 = getDistanceValue(navigation, aName, position);
			double val2 = getDistanceValue(navigation, aName2, position);
			if (val1 == val2) {
				equal = true;
			}
		} catch (DataSourceException dex) {
		}
		return equal;
	}

	protected boolean compareTimeAttrs(TpsNode node, int position, String aName, String aName2,
			NavigationSession navigation) {
		boolean equal = false;

		try {
			long time1 = getTimeValue(navigation, aName, position);
			long time2 = getTimeValue(navigation, aName2, position);
			if (time1 == time2) {
				equal = true;
			}
		} catch (DataSourceException dex) {
		}
		return equal;
	}

	/**
	 * A null first value throws NullPointerException, which this catch does not cover; a null
	 * second value simply compares unequal.
	 */
	protected boolean compareStringValues(TpsNode node, int position, String aName, String aName2,
			NavigationSession navigation) {
		boolean equal = false;
		try {
			String s1 = getStringValue(navigation, aName, position);
			String s2 = getStringValue(navigation, aName2, position);
			equal = s1.equals(s2);
		} catch (DataSourceException dex) {
		}

		return equal;
	}

	/**
	 * Equal flags count as equal whether both are true or both are false.
	 */
	protected boolean compareNameFlags(TpsNode node, int position, String aName, String aName2,
			NavigationSession navigation) {

		boolean equal = false;
		try {
			boolean b1 = evalNameFlag(navigation, aName, position);
			boolean b2 = evalNameFlag(navigation, aName2, position);
			if (b1 == b2) {
				equal = true;
			}
		} catch (DataSourceException dex) {
		}
		return equal;
	}

	/**
	 * Both places null counts as equal, one null as unequal, and otherwise Place2.equals decides.
	 * An unrecognized name leaves its place null, so start against an unknown name is equal when
	 * there is no start place.
	 */
	protected boolean compareEndpoints(TpsNode node, int position, String aName, String aName2,
			NavigationSession navigation) {
		try {

			Place2 ll1 = null;
			if (aName.equals("start")) {
				ll1 = navigation.getStartPlace();
			} else if (aName.equals("destination")) {
				ll1 = navigation.getDestinationPlace();
			}
			Place2 ll2 = null;
			if (aName2.equals("start")) {
				ll2 = navigation.getStartPlace();
			} else if (aName2.equals("destination")) {
				ll2 = navigation.getDestinationPlace();
			}

			if (ll1 == null && ll2 == null) {
				return true;
			} else if (ll1 != null && ll2 != null) {
				return ll1.equals(ll2);
			}

		} catch (DataSourceException dex) {
		}
		return false;
	}

	/**
	 * Inverse of getTurnKeyBytes for six keywords only; anything else, null included, gives 0.
	 */
	protected int parseTurnType(String turndesc) {
		if ("continue".equals(turndesc)) {
			return 2;
		} else if ("show-turn".equals(turndesc)) {
			return 3;
		} else if ("prepare".equals(turndesc)) {
			return 4;
		} else if ("turn".equals(turndesc)) {
			return 5;
		} else if ("past-turn".equals(turndesc)) {
			return 6;
		} else if ("look-ahead".equals(turndesc)) {
			return 19;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the shared static arrays, so callers must not modify them. Modes 0, 1, 16 and
	 * anything above 20 return null.
	 */
	protected byte[] getTurnKeyBytes(int tipType) {
		switch (tipType) {
		case 2:
			return continueKey;
		case 3:
			return showTurnKey;
		case 4:
			return prepareKey;
		case 5:
			return turnKey;
		case 6:
			return pastTurnKey;
		case 7:
			return recalcKey;
		case 8:
			return softRecalcKey;
		case 9:
			return recalcConfirmKey;
		case 10:
			return recalcTrafficKey;
		case 11:
			return trafficCongestionKey;
		case 12:
			return trafficIncidentKey;
		case 13:
			return trafficAlertKey;
		case 14:
			return trafficDelayKey;
		case 15:
			return calcKey;
		case 17:
			return speedLimitZoneKey;
		case 18:
			return schoolZoneKey;
		case 19:
			return lookAheadKey;
		case 20:
			return enhancedNavigationStartupKey;
		default:
			break;
		}
		return null;
	}

	/**
	 * First section child of the root whose name attribute equals name, or null if none. With no
	 * root set, config.getChildren throws NullPointerException.
	 */
	protected TpsNode findSection(String name) {
		Enumeration e = config.getChildren();
		while (e.hasMoreElements()) {
			TpsNode item = (TpsNode) e.nextElement();
			if (item.getName().equals("section") && AttrStrings.getString(item, "name").equals(name)) {
				return item;
			}
		}
		return null;
	}

	// picks the instruction whose turn and stacked-turn codes score best
	protected TpsNode findInstruction(TpsNode node, int turntype, byte[] turn, byte[] stackTurn) {

		// An instruction qualifies when its turn check is nonzero and its pos is empty or matches
		// the keyword for turntype; with no keyword only instructions without pos qualify. The
		// turn result counts double, and a later instruction replaces the pick only with a
		// strictly higher score, so ties keep the first. For example, a turn result of 4 and a
		// stacknext result of 1 score 9, which ends the scan.
		TpsNode result = null;
		Enumeration item = node.getChildren();
		int checkScore = 0;
		while (item.hasMoreElements()) {
			TpsNode instruction = (TpsNode) item.nextElement();
			if (instruction != null && "instruction".equals(instruction.getName())) {
				byte[] turnAttr = AttrStrings.getBytes(instruction,
						"turn");
				int turnScore = 0;
				turnScore = StringUtils2.indexOfBytes((turnAttr.length <= 0 ? null : turnAttr),
						turn) * 2;
				if (0 != turnScore) {

					byte[] pos = AttrStrings.getBytes(instruction, "pos");
					byte[] posKey = getTurnKeyBytes(turntype);
					if (pos == null || pos.length <= 0
							|| (posKey != null && 0 != StringUtils2.indexOfBytes(pos, posKey))) {

						int stackTurnScore = 0;
						byte[] stackTurnAttr = AttrStrings.getBytes(
								instruction, "stacknext");
						stackTurnScore = StringUtils2.indexOfBytes((stackTurnAttr.length <= 0 ? null
								: stackTurnAttr), stackTurn);

						if (turnScore != 0 && stackTurnScore != 0) {
							if (turnScore + stackTurnScore > checkScore) {
								result = instruction;
								checkScore = turnScore + stackTurnScore;
							}
						}

						if (checkScore == 9) {
							break;
						}

					}
				}
			}
		}
		return result;
	}

	/**
	 * Get the traffic sound prompts
	 * 
	 * @param position
	 *            - position index
	 * @param isVocalize
	 *            - indicates vocalization method
	 * @return Vector of collected prompts. If no prompts to play, returns null.
	 */
	public Vector getTrafficPrompts(int position, boolean lookAhead, boolean isVocalize,
			NavigationSession navigation) {

		Vector result = null;

		int guidanceType = getNormalizedType(navigation, position);
		byte[] soundCode = null;
		byte[] turn = getTurnCodeBytes(navigation, position);
		// the traffic turn code replaces the position's turn code
		turn = navigation.getTrafficTurnCode().getBytes();
		soundCode = getSoundCodeBytes(navigation, position);
		TpsNode sectionNode = findSection("traffic");
		// Without a traffic section, the traffic mode from NavigationConfig picks a section level
		// through findSectionBySize.
		if (sectionNode == null) {
			short pl = NavigationConfig.getInstance().getNavTrafficMode();
			sectionNode = findSectionBySize(pl, isVocalize);
		}
		if (sectionNode != null) {
			TpsNode instruction = findInstruction(sectionNode, guidanceType, turn, soundCode);
			if (instruction != null) {
				AudioInstructionState collector = createCollector();
				processChildren(instruction, collector, lookAhead, position, navigation);
				if (!collector.pronunSegments.isEmpty()) {
					result = collector.pronunSegments;
				}
			}

		} else {
			// Reached only when no section was found at all; getPromptsWithCode gets the traffic
			// turn code and the traffic mode as its level, along with its own retry handling,
			// which the branch above lacks.
			result = getPromptsWithCode(position, NavigationConfig.getInstance().getNavTrafficMode(),
					lookAhead, isVocalize, navigation, navigation.getTrafficTurnCode().getBytes(), true);
		}
		return result;

	}

}
