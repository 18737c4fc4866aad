/*
 * Turns a distance or a duration into an ordered list of spoken-word tokens, added to a Vector the
 * caller supplies, guided by a language description tree (langDes). When that tree has a
 * define-num-rule child, numbers are spoken through appendRuleWords. It walks rule nodes
 * recursively, tests digit groups of the value and emits sound ids looked up under num-sounds by
 * number, gender and case. Without that child, appendNumber builds English number words. The
 * format methods divide the input by 1000 or 1609 to get kilometres or miles, round it to
 * speakable steps, and pick a unit through getDistanceUnit. They then call appendNumberDecimal and
 * append the unit word unless a rule already placed it; the DistanceUnit is the only state shared
 * between these steps.
 */
package com.jalnetec.nb.navigation.internal;

import java.util.Enumeration;
import java.util.Vector;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import evridor.sdk.StringUtils2;

/**
 * Stateless helpers: every method is static and writes only into the Vector and DistanceUnit it is
 * given.
 */
final class DistanceSpeechFormatter {
    /**
     * Walks the children of rules in order. Condition nodes (if-GT, if-EQ, if-LT) pick a digit
     * group of value and, when their test passes, recurse into themselves, so their own children
     * act as the body. num-sound, sound, force-singular, force-plural and distance-unit nodes emit
     * tokens. key is passed on as the gender for num-sound lookups; unit may be null, which skips
     * forcing and makes distance-unit nodes emit nothing.
     */
    static void appendRuleWords(TpsNode langDes, double value, String key, Vector result,
            TpsNode rules, DistanceUnit unit) {
        // Negative values produce no tokens at all.
        if (value < 0.0) {
            return;
        }
        int defVal = (int) value;
        // Carried across children: a condition whose num selector is missing or unknown tests the
        // digit left by the previous condition, or 0 for the first one.
        int currDigit = 0;

        Enumeration e = rules.getChildren();
        while (e.hasMoreElements()) {
            TpsNode node = (TpsNode) e.nextElement();
            String op = node.getName();

            // Nodes that are not conditions skip the test and go straight to the emitting checks
            // below.
            if (!"if-GT".equals(op) && !"if-EQ".equals(op) && !"if-LT".equals(node.getName())) {
                // nothing
            } else {
                String num = getAttrOrNull(node, "num");
                if ("M".equals(num)) {
                    currDigit = defVal / 1000;
                } else if ("C".equals(num)) {
                    currDigit = (defVal % 1000) / 100;
                } else if ("XI".equals(num)) {
                    currDigit = (defVal % 1000) % 100;
                } else if ("X0".equals(num)) {
                    currDigit = (defVal % 1000) % 100;
                    currDigit -= currDigit % 10;
                } else if ("X".equals(num)) {
                    currDigit = ((defVal % 1000) % 100) / 10;
                } else if ("I".equals(num)) {
                    currDigit = ((defVal % 1000) % 100) % 10;
                } else if ("i".equals(num)) {
                    // Fraction selectors: i takes tenths and ix hundredths, both truncated, so
                    // 3.75 gives 7 and 75.
                    currDigit = (int) ((value - defVal) * 10);
                } else if ("ix".equals(num)) {
                    currDigit = (int) ((value - defVal) * 100);
                } else if ("MCXI".equals(num)) {
                    currDigit = defVal;
                }
                // The val attribute may be wrapped in single quotes, which are removed before it
                // is turned into bytes in the platform default charset for the if-EQ search.
                String controlStr = AttrStrings.getStringValue(node, "val");
                if (controlStr.startsWith("'") && controlStr.endsWith("'")) {
                    controlStr = controlStr.substring(1, controlStr.length() - 1);
                }
                byte[] controlSeq = controlStr.getBytes();
                // if-GT and if-LT parse val directly as an integer. A passing test recurses into
                // the condition node with the same value, key and unit; a failing one contributes
                // nothing.
                if ("if-GT".equals(op) && currDigit > Integer.parseInt(getAttrOrNull(node, "val"))) {
                    appendRuleWords(langDes, value, key, result, node, unit);
                    continue;
                } else if ("if-EQ".equals(op)) {
                    // An empty val becomes null before the search; the branch recurses whenever
                    // indexOfBytes returns anything other than 0.
                    if (controlSeq.length <= 0) {
                        controlSeq = null;
                    }
                    if (0 != StringUtils2.indexOfBytes(controlSeq, String.valueOf(currDigit)
                            .getBytes())) {
                        appendRuleWords(langDes, value, key, result, node, unit);
                        continue;
                    }
                } else if ("if-LT".equals(op) && currDigit < Integer.parseInt(getAttrOrNull(node, "val"))) {
                    appendRuleWords(langDes, value, key, result, node, unit);
                    continue;
                }
            }
            // num-sound picks a number with the same selectors as the conditions, plus C00 for the
            // hundreds as a round value (1234 gives 200) but without ix, and passes its decimal
            // string to findNumSoundId.
            if ("num-sound".equals(node.getName())) {
                String num = getAttrOrNull(node, "num");
                // an unrecognised selector is looked up as given
                String currNum = num;
                if ("M".equals(num)) {
                    currNum = String.valueOf(defVal / 1000);

                } else if ("C".equals(num)) {
                    currNum = String.valueOf((defVal % 1000) / 100);
                } else if ("C00".equals(num)) {
                    currNum = String.valueOf((defVal % 1000) - (defVal % 1000) % 100);
                } else if ("XI".equals(num)) {
                    currNum = String.valueOf((defVal % 1000) % 100);
                } else if ("X0".equals(num)) {
                    currNum = String.valueOf((defVal % 1000) % 100 - ((defVal % 1000) % 100) % 10);
                } else if ("X".equals(num)) {
                    currNum = String.valueOf(((defVal % 1000) % 100) / 10);
                } else if ("I".equals(num)) {
                    currNum = String.valueOf(((defVal % 1000) % 100) % 10);
                } else if ("i".equals(num)) {
                    currNum = String.valueOf((int) ((value - defVal) * 10));
                } else if ("MCXI".equals(num)) {
                    currNum = String.valueOf(defVal);
                }
                // key serves as the gender and the node's case attribute as the case; when no
                // num-sounds entry matches, nothing is added.
                currNum = findNumSoundId(langDes, currNum, key, getAttrOrNull(node, "case"));
                if (null != currNum) {
                    result.addElement(currNum);
                }

            } else if ("sound".equals(node.getName())) {
                // sound nodes emit their id as written; one without an id is skipped.
                String soundId = getAttrOrNull(node, "id");
                if (soundId != null) {
                    result.addElement(soundId);
                }
            } else if ("force-singular".equals(node.getName())) {
                // The force holds only while the nested rules run and is cleared right after, so
                // later sibling nodes see the unit without a forced number.
                if (unit != null) {
                    unit.forceSingular();
                }
                appendRuleWords(langDes, value, key, result, node, unit);
                if (unit != null) {
                    unit.clearForce();
                }
            } else if ("force-plural".equals(node.getName())) {
                if (unit != null) {
                    unit.forcePlural();
                }
                appendRuleWords(langDes, value, key, result, node, unit);
                if (unit != null) {
                    unit.clearForce();
                }
            } else if ("distance-unit".equals(node.getName()) && unit != null) {
                result.addElement(unit.getWord());
                unit.setSuppressed(true);
            }
        }
    }

    /**
     * Appends words for a whole number. A define-num-rule child of langDes takes over entirely;
     * otherwise thousands and hundreds are peeled off recursively and the rest below 100 is named.
     * Example: 1234 gives one, thousand, two, hundred, thirty, four. Zero and negative values add
     * nothing, and key only reaches the rule path, as the gender.
     */
    static void appendNumber(String key, TpsNode langDes, int value, Vector result,
            DistanceUnit unit) {
        String powerWord;

        TpsNode children = AttrChild.getChild(langDes, "define-num-rule");
        if (children != null) {

            appendRuleWords(langDes, value, key, result, children, unit);
            return;
        }

        // The count in front of thousand or hundred is spoken by recursion with a null key.
        if (value / 1000 > 0) {
            appendNumber(null, langDes, value / 1000, result, unit);
            powerWord = "thousand";
            result.addElement(powerWord);
            value = value % 1000;
        }
        if (value / 100 > 0) {
            appendNumber(null, langDes, value / 100, result, unit);
            powerWord = "hundred";
            result.addElement(powerWord);
            value = value % 100;
        }
        if (value > 0) {
            int tens = value / 10;
            int ones = value - tens * 10;
            // Values below 20 are named whole: 15 gives tens 1, reset to 0, and ones 15, so the
            // single word fifteen.
            if (tens < 2) {
                tens = 0;
                ones = value;
            }
            if (tens > 0) {
                // tensWord is indexed from twenty, hence the minus 2: tens 3 gives index 1,
                // thirty.
                result.addElement(tensWord(tens - 2));
            }

            if (ones > 0) {
                result.addElement(numberWordUnder20(ones));
            }
        }
    }

    /**
     * Speaks value as a whole part followed, when wanted, by a fraction, and returns whether the
     * unit should be plural. decPart holds the truncated hundredths, so 2.5 gives 2 and 50. With a
     * define-num-rule the rule tree speaks the full value, fraction included, and false is
     * returned. Of the callers shown, only formatDistanceWords reads the result.
     */
    static boolean appendNumberDecimal(String key, TpsNode node, double value,
            boolean useHalf, boolean useDecimal, Vector result, DistanceUnit unit) {

        int intPart = (int) (value);
        int decPart = (int) ((value - intPart) * 100);

        TpsNode children = AttrChild.getChild(node, "define-num-rule");
        if (children != null) {
            appendRuleWords(node, value, key, result, children, unit);
            return false;
        } else {
            appendNumber(null, node, intPart, result, unit);
        }

        // Plural unless the whole part is exactly 1, and a spoken decimal forces plural; 1.5 with
        // useHalf gives one, and, a-half and returns false.
        boolean pluralLang = (intPart != 1) ? true : false;
        // useDecimal wins over useHalf: 0.2 gives point, twenty, since appendNumber adds nothing
        // for a whole part of 0.
        if (useDecimal && decPart > 0) {
            String powerWord = "point";
            result.addElement(powerWord);
            appendNumber(null, node, decPart, result, unit);
            pluralLang = true;
        } else if (useHalf && decPart > 0) {
            String fractionWord;
            // With a whole part only an exact half is spoken, so 2.25 adds no fraction words.
            if (intPart > 0) {
                if (decPart == 50) {
                    fractionWord = "and";
                    result.addElement(fractionWord);
                    fractionWord = "a-half";
                    result.addElement(fractionWord);
                }
            } else {
                // Below 1, 0.25 gives a-quarter and any other fraction gives half-a.
                if (decPart == 25) {
                    fractionWord = "a-quarter";
                } else {
                    fractionWord = "half-a";
                }
                result.addElement(fractionWord);
            }
        }
        return pluralLang;
    }

    /**
     * Returns the optional attribute, or null both when it is absent and when reading it throws.
     */
    static String getAttrOrNull(TpsNode node, String name) {
        try {
            return AttrStrings.getOptionalString(node, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Speaks distance in kilometres or miles rounded to whole or half units, followed by the unit
     * word only when odd is true. Example: 3862 in miles is about 2.4, the 0.4 fraction falls in
     * the half band, and the result is two, and, a-half, miles.
     */
    static void formatDistanceWords(TpsNode langDes, double distance, boolean odd,
            boolean boolUseMetric, boolean boolUseMeters, Vector result) {
        boolean isPlural = false;
        int distanceWhole;
        double distanceDecimal;

        if (boolUseMetric) {
            distance /= 1000;
        } else {
            distance /= 1609;
        }

        distanceWhole = (int) distance;
        distanceDecimal = distance - distanceWhole;
        // Below 10 units the fraction is banded: under 0.25 it is dropped unless the whole part is
        // 0, from 0.25 up to 0.75 it becomes a half (marked by setting distanceDecimal to 1), and
        // 0.75 or more rounds up. From 10 up it rounds to the nearest whole, 12.6 giving 13.
        if (distanceWhole < 10) {
            if (distanceDecimal < 0.25) {
                if (distanceWhole > 0) {
                    distanceDecimal = 0;
                } else {
                    // Under a quarter of a unit the fraction is spoken as a decimal, e.g. 0.2 as
                    // point, twenty; the code below then adds no number words, because
                    // distanceWhole is 0 and the fraction is under 0.25.
                    isPlural = appendNumberDecimal(null, langDes, distanceDecimal, true, true,
                            result, null);
                }
            } else if (distanceDecimal >= 0.25 && distanceDecimal < 0.75) {
                distanceDecimal = 1;
            } else {
                distanceDecimal = 0;
                distanceWhole += 1;
            }
        } else {
            if (distanceDecimal > 0.5) {
                distanceWhole++;
            }
            distanceDecimal = 0;
        }

        // A whole part above 1, or a whole part followed by a half, makes the unit plural.
        if (distanceWhole > 0) {
            appendNumber(null, langDes, distanceWhole, result, null);
            if (distanceWhole > 1) {
                isPlural = true;
            }

            if (distanceDecimal > 0.0) {
                String fractionWord = "and";
                result.addElement(fractionWord);
                isPlural = true;
            }
        }
        if (distanceDecimal > 0.0 && distanceWhole > 0) {
            String fractionWord = "a-half";
            result.addElement(fractionWord);
        } else if (distanceDecimal >= 0.25) {
            String fractionWord = "half-a";
            result.addElement(fractionWord);
        }

        if (odd) {
            String units;
            if (boolUseMetric) {
                units = ((isPlural) ? "kilometers" : "kilometer");
            } else {
                units = ((isPlural) ? "miles" : "mile");
            }
            result.addElement(units);
        }
    }

    /**
     * Splits iDuration by 60 into hours and minutes and speaks each nonzero part with its own unit
     * word, so 135 gives 2 hours and 15 minutes and 0 adds nothing. The word's gender from
     * word-attributes is passed as the key, and the unit word is appended only if no distance-unit
     * rule already placed it.
     */
    static void formatDuration(TpsNode langDes, int iDuration, Vector result) {
        int hour = iDuration / 60;
        int min = iDuration % 60;
        if (hour > 0) {
            String hourWord = ((hour > 1) ? "hours" : "hour");
            String gender = findWordGender(langDes, hourWord);
            DistanceUnit hourUnit = new DistanceUnit(hourWord, "hour", "hours");
            appendNumber(gender, langDes, hour, result, hourUnit);
            if (!hourUnit.isSuppressed()) {
                result.addElement(hourWord);
            }
        }
        if (min > 0) {
            String minWord = ((min > 1) ? "minutes" : "minute");
            String gender = findWordGender(langDes, minWord);
            DistanceUnit minUnit = new DistanceUnit(minWord, "minute", "minutes");
            appendNumber(gender, langDes, min, result, minUnit);
            if (!minUnit.isSuppressed()) {
                result.addElement(minWord);
            }
        }
    }

    /**
     * Returns the type of the gender child of the first word-attributes entry whose word attribute
     * equals word. The search stops at that entry even if it has no gender child, giving null;
     * null is also returned when no entry matches or langDes has no word-attributes.
     */
    static String findWordGender(TpsNode langDes, String word) {
        String result = null;
        TpsNode children = AttrChild.getChild(langDes, "word-attributes");
        if (children == null) {
            return null;
        }
        Enumeration e = children.getChildren();
        while (e.hasMoreElements()) {
            TpsNode currNode = (TpsNode) e.nextElement();
            if (!getAttrOrNull(currNode, "word").equals(word)) {
                continue;
            }
            TpsNode node = AttrChild.getChild(currNode, "gender");
            if (node != null) {
                result = getAttrOrNull(node, "type");
            }
            break;
        }
        return result;
    }

    /**
     * Scans num-sounds for the first define-num-sound whose num equals num and whose gender and
     * case constraints both pass, and returns the id of its sound child. An entry without a gender
     * or case attribute accepts any value there; one with the attribute is rejected when
     * matchesPattern returns 0. Returns null when nothing passes.
     */
    static String findNumSoundId(TpsNode langDes, String num, String gender, String cases) {
        String result = null;
        TpsNode sounds = AttrChild.getChild(langDes, "num-sounds");
        if (sounds == null) {
            return null;
        }
        Enumeration e = sounds.getChildren();
        who: while (e.hasMoreElements()) {
            TpsNode currentNode = (TpsNode) e.nextElement();
            boolean isGenderNotExist = false;
            boolean isCaseNotExist = false;
            String ruleGender = getAttrOrNull(currentNode, "gender");
            if (null == ruleGender) {
                isGenderNotExist = true;
            }
            String ruleCases = getAttrOrNull(currentNode, "case");
            if (null == ruleCases) {
                isCaseNotExist = true;
            }

            if (currentNode.getName().equals("define-num-sound")) {
                if (num.equals(getAttrOrNull(currentNode, "num"))) {
                    if (!isGenderNotExist && StringUtils2.matchesPattern(ruleGender, gender) == 0) {
                        // A rejected entry moves the scan to the next sibling, so a later, less
                        // specific entry can still supply the sound.
                        continue who;
                    }
                    if (!isCaseNotExist && StringUtils2.matchesPattern(ruleCases, cases) == 0) {
                        continue who;
                    }
                    result = getAttrOrNull(AttrChild.getChild(currentNode, "sound"), "id");
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Speaks a distance after dividing by 1000 or 1609 to get kilometres or miles. When odd is set
     * and the distance is short (at most 0.17 miles or 0.375 km), it switches to feet, yards or
     * metres. Otherwise it keeps the large unit, rounded to quarter or half steps when iTTS is
     * set. The unit comes from getDistanceUnit, its word's gender keys the number words, and the
     * word is appended last unless a rule placed it.
     */
    static void formatDistanceSpoken(TpsNode langDes, double distance, boolean odd,
            double averageFar, boolean iTTS, boolean boolUseatric, boolean boolUseMeters,
            Vector result) {

        boolean useDecimal = true;
        boolean isMosaicDigit;
        double spokenDistance;

        if (boolUseatric) {
            spokenDistance = distance / 1000;
        } else {
            spokenDistance = distance / 1609;
        }
        if ((spokenDistance <= 0.17 && odd && !boolUseatric)
                || (spokenDistance <= 0.375 && odd && boolUseatric)) {
            if (!boolUseatric) {
                if (boolUseMeters) {
                    // With iTTS the distance snaps to 50, 100 or 200 yards; without it the input
                    // is converted exactly at 1.0936 yards per metre.
                    if (iTTS) {
                        if (spokenDistance <= 0.04) {
                            spokenDistance = 50;

                        } else if (spokenDistance <= 0.07) {
                            spokenDistance = 100;
                        } else if (spokenDistance <= 0.17) {
                            spokenDistance = 200;
                        }
                    } else {
                        spokenDistance = distance * 1.0936;
                    }
                } else {
                    // With iTTS the distance snaps to 100, 200, 300 or 500 feet, so 0.1 miles
                    // gives 500; without it the input is converted at 3.2808 feet per metre.
                    if (iTTS) {
                        if (spokenDistance <= 0.03) {      // 100 feet
                            spokenDistance = 100;
                        } else if (spokenDistance <= 0.05) {   // 200 feet
                            spokenDistance = 200;
                        } else if (spokenDistance <= 0.07) {   // 300 feet
                            spokenDistance = 300;
                        } else if (spokenDistance <= 0.17) {   // 500 feet
                            spokenDistance = 500;
                        }
                    } else {
                        spokenDistance = distance * 3.2808;
                    }
                }
            } else {
                // With iTTS the distance snaps to 100, 200 or 300 metres; otherwise the input is
                // used as metres directly.
                if (iTTS) {
                    if (spokenDistance <= 0.15) {
                        spokenDistance = 100;
                    } else if (spokenDistance <= 0.25) {
                        spokenDistance = 200;
                    } else if (spokenDistance <= 0.375) {
                        spokenDistance = 300;
                    }
                } else {
                    spokenDistance = distance;
                }

            }
            if (iTTS) {
                // Rounds half up to a whole number by adding 0.5 and truncating.
                spokenDistance = (double) ((int) (spokenDistance + 0.5));

            }
            // Selects the small unit in getDistanceUnit and turns off decimal words.
            isMosaicDigit = true;
            useDecimal = false;
        } else {
            // Decimals are spoken only below averageFar and without iTTS.
            if (!(spokenDistance < averageFar) || iTTS) {
                useDecimal = false;
            }
            if (iTTS) {
                // round to whole, half or quarter units
                int distanceWhole = (int) spokenDistance;
                double distanceDecimal = spokenDistance - distanceWhole;
                double fraction = 0.0;
                // Below 10 units the fraction becomes a step: in miles 2.3 gives 2.25 and 2.8
                // gives 3, while in kilometres the steps are halves only. A whole part of 0 never
                // rounds down to 0, giving 0.25 miles or 0.5 km instead.
                if (distanceWhole < 10) {
                    if (!boolUseatric) {
                        if (distanceDecimal < 0.17) {
                            if (distanceWhole == 0) {
                                fraction = 0.25;
                            }
                        } else if (distanceDecimal < 0.375) {
                            fraction = 0.25;
                        } else if (distanceDecimal < 0.75) {
                            fraction = 0.5;
                        } else {
                            distanceWhole++;
                        }
                    } else {
                        if (distanceDecimal < 0.375) {
                            if (distanceWhole == 0) {
                                fraction = 0.5;
                            }
                        } else if (distanceDecimal < 0.75) {
                            fraction = 0.5;
                        } else {
                            distanceWhole++;
                        }
                    }
                } else if (distanceDecimal > 0.5) {
                    distanceWhole++;
                }
                spokenDistance = distanceWhole + fraction;
            }
            isMosaicDigit = false;
        }

        DistanceUnit currentUnit = getDistanceUnit(langDes, boolUseatric, boolUseMeters,
                isMosaicDigit, spokenDistance);
        // useHalf is iTTS, so rounded fractions are spoken only where appendNumberDecimal has
        // words for them.
        appendNumberDecimal(findWordGender(langDes, currentUnit.getWord()), langDes, spokenDistance,
                iTTS, useDecimal, result, currentUnit);

        if (!currentUnit.isSuppressed()) {
            result.addElement(currentUnit.getWord());
        }
    }

    /**
     * Builds the unit, choosing the singular word only when the distance in hundredths is 25, 50,
     * 100 or 125 (0.25, 0.5, 1 or 1.25); anything else, including 0 and 2, is plural.
     * isMosaicDigit picks metres, yards or feet over kilometres or miles, and boolUseMeters picks
     * yards over feet. Both word forms are also given to the unit.
     */
    static DistanceUnit getDistanceUnit(TpsNode langDes, boolean boolUseMetric,
            boolean boolUseMeters, boolean isMosaicDigit, double distance) {
        DistanceUnit currentUnit = null;
        int distanceInt = (int) distance;
        boolean isPlural = true;
        int distanceInt2 = distanceInt * 100 + (int) ((distance - distanceInt) * 100.0);

        if (distanceInt2 == 125 || distanceInt2 == 100 || distanceInt2 == 50
                || distanceInt2 == 25) {
            isPlural = false;
        }
        if (boolUseMetric) {
            if (isMosaicDigit) {
                currentUnit = new DistanceUnit(isPlural ? "meters" : "meter", "meter", "meters");
            } else {
                currentUnit = new DistanceUnit(isPlural ? "kilometers" : "kilometer", "kilometer",
                        "kilometers");
            }
        } else {
            if (isMosaicDigit) {
                if (boolUseMeters) {
                    currentUnit = new DistanceUnit(isPlural ? "yards" : "yard", "yard", "yards");
                } else {
                    currentUnit = new DistanceUnit(isPlural ? "feet" : "foot", "foot", "feet");
                }
            } else {
                currentUnit = new DistanceUnit(isPlural ? "miles" : "mile", "mile", "miles");
            }
        }
        return currentUnit;
    }

    /**
     * English words for 0 to 19; any other number yields an empty string.
     */
    private static String numberWordUnder20(int number) {
        switch (number) {
        case 0:
            return "zero";
        case 1:
            return "one";
        case 2:
            return "two";
        case 3:
            return "three";
        case 4:
            return "four";
        case 5:
            return "five";
        case 6:
            return "six";
        case 7:
            return "seven";
        case 8:
            return "eight";
        case 9:
            return "nine";
        case 10:
            return "ten";
        case 11:
            return "eleven";
        case 12:
            return "twelve";
        case 13:
            return "thirteen";
        case 14:
            return "fourteen";
        case 15:
            return "fifteen";
        case 16:
            return "sixteen";
        case 17:
            return "seventeen";
        case 18:
            return "eighteen";
        case 19:
            return "nineteen";
        default:
            return "";
        }
    }

    /**
     * Index 0 is twenty, up to 7 for ninety; any other index yields an empty string.
     */
    private static String tensWord(int number) {
        switch (number) {
        case 0:
            return "twenty";
        case 1:
            return "thirty";
        case 2:
            return "forty";
        case 3:
            return "fifty";
        case 4:
            return "sixty";
        case 5:
            return "seventy";
        case 6:
            return "eighty";
        case 7:
            return "ninety";
        default:
            return "";
        }
    }

    /**
     * Works like formatDistanceSpoken but with wider short-distance bands (0.25 miles or 0.75 km),
     * coarser snapping, and only half steps for long distances.
     */
    static void formatDistanceAlt(TpsNode langDes, double distance, boolean odd,
            double averageFar, boolean iTTS, boolean boolUseatric, boolean boolUseMeters,
            Vector result) {

        boolean useDecimal = false;
        boolean belowAverage = true;
        boolean isMosaicDigit;
        // value used when no near-distance rule below replaces it
        double nearDistance = 1000;
        double spokenDistance;

        if (boolUseatric) {
            spokenDistance = distance / 1000;
        } else {
            spokenDistance = distance / 1609;
        }

        if ((spokenDistance <= 0.25 && odd && !boolUseatric)
                || (spokenDistance <= 0.75 && odd && boolUseatric)) {
            if (!boolUseatric) {
                if (boolUseMeters) {
                    // Distances of 0.06 miles or less skip snapping and are converted exactly even
                    // with iTTS; above that, up to 0.17 gives 200 yards and up to 0.25 gives 400.
                    if (iTTS && spokenDistance > 0.06) {
                        if (spokenDistance <= 0.17) {
                            nearDistance = 200;
                        } else if (spokenDistance <= 0.25) {
                            nearDistance = 400;
                        } else {
                            nearDistance = spokenDistance;
                        }
                    } else {
                        nearDistance = distance * 1.0936;
                    }
                } else {
                    // With iTTS above 0.05 miles, up to 0.15 gives 500 feet; between 0.15 and 0.25
                    // no branch applies and the default of 1000 feet is kept.
                    if (iTTS && spokenDistance > 0.05) {
                        if (spokenDistance <= 0.15) {
                            nearDistance = 500;
                        } else if (spokenDistance > 0.25) {
                            nearDistance = spokenDistance;
                        }
                    } else {
                        nearDistance = distance * 3.2808;
                    }
                }
            } else {
                // With iTTS above 0.05 km, up to 0.15 gives 100 metres, up to 0.25 gives 200 and
                // up to 0.75 gives 500.
                if (iTTS && spokenDistance > 0.05) {
                    if (spokenDistance <= 0.15) {
                        nearDistance = 100;
                    } else if (spokenDistance <= 0.25) {
                        nearDistance = 200;
                    } else if (spokenDistance <= 0.75) {
                        nearDistance = 500;
                    } else {
                        nearDistance = spokenDistance;
                    }

                } else {
                    nearDistance = distance;
                }

            }
            // The exact conversions are rounded half up only with iTTS.
            spokenDistance = iTTS ? (double) ((int) (nearDistance + 0.5)) : nearDistance;
            isMosaicDigit = true;
        } else {
            // belowAverage carries the decimal choice into useDecimal; the short-distance path
            // leaves useDecimal false.
            if (!(spokenDistance < averageFar) || iTTS) {
                belowAverage = false;
            }
            if (iTTS) {
                // round to whole or half units
                int distanceWhole = (int) spokenDistance;
                double distanceDecimal = spokenDistance - distanceWhole;
                double fraction = 0.0;
                // Below 10 units, 0.3 gives 0.5, 2.1 gives 2, 2.6 gives 2.5 and 2.8 gives 3; a
                // whole part of 0 never rounds to 0.
                if (distanceWhole < 10) {
                    if (distanceDecimal < 0.25) {
                        if (distanceWhole == 0) {
                            fraction = 0.5;
                        }
                    } else if (distanceDecimal < 0.75) {
                        fraction = 0.5;
                    } else {
                        distanceWhole++;
                    }
                } else if (distanceDecimal > 0.5) {
                    distanceWhole++;
                }
                spokenDistance = distanceWhole + fraction;
            }
            isMosaicDigit = false;
            useDecimal = belowAverage;
        }

        DistanceUnit currentUnit = getDistanceUnit(langDes, boolUseatric, boolUseMeters,
                isMosaicDigit, spokenDistance);
        appendNumberDecimal(findWordGender(langDes, currentUnit.getWord()), langDes, spokenDistance,
                iTTS, useDecimal, result, currentUnit);

        if (!currentUnit.isSuppressed()) {
            result.addElement(currentUnit.getWord());
        }
    }
}
