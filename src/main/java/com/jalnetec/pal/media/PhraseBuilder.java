/*
 * Turns numbers, distances and durations into English words, each passed to the abstract
 * appendWord that a subclass implements. appendDecimal, appendDistance and appendDuration reduce
 * their values to whole numbers for appendNumber and add unit words around them. The subclass also
 * supplies combine and getData.
 */
package com.jalnetec.pal.media;

public abstract class PhraseBuilder {

    protected ResourceProvider resourceProvider;

    public PhraseBuilder(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * Speaks the integer part and, when round is set, one truncated decimal digit. For example,
     * 2.37 gives n = 2 and decimals = (int)23.7 - 20 = 3, so two point three; a zero digit adds
     * nothing.
     */
    protected void appendDecimal(double d, boolean round) {
        int n = (int)d;
        int decimals = (int)(d * 10) - n * 10;
        appendNumber(n);
        if (round && decimals > 0) {
            appendWord("point");
            appendNumber(decimals);
        }
    }

    /**
     * Treats d as meters, with 1000 per kilometer and 1609 per mile. When units are included,
     * distances under 1 km or 0.1 mile are spoken in meters or feet. Longer distances are spoken
     * in kilometers or miles, with a decimal digit only below numberWordThreshold, so 2500 m with
     * threshold 10 gives two point five kilometers.
     */
    public void appendDistance(double d, boolean includeUnits, double numberWordThreshold, boolean roundTens, boolean metric) {
        boolean smallUnit = true;
        double units = metric ? 1000 : 1609;
        double unitSize = d / units;

        if (unitSize < 0.1 && includeUnits && !metric ||
            unitSize < 1.0 && includeUnits && metric) {
            // Convert to feet/meters
            if (metric) {
                if (roundTens) {
                    // Rounds to the nearest ten meters: 347 becomes (int)35.2 * 10 = 350.
                    d = (int)((d + 5) / 10) * 10;
                }
            } else {
                // Converts meters to feet, then rounds to the nearest 50: 100 m is 328.08 ft, and
                // (int)(353.08 / 50) * 50 = 350.
                d *= 3.2808;
                if (roundTens) {
                    d = (int)((d + 25) / 50) * 50;
                }
            }
            unitSize = d;
            appendDecimal(unitSize, false);
        } else {
            boolean round = unitSize < numberWordThreshold;
            appendDecimal(unitSize, round);
            smallUnit = false;
        }
        if (includeUnits) {
            String unitName;
            if (metric) {
                unitName = smallUnit ? "meters" : unitSize == 1 ? "kilometer" : "kilometers";
            } else {
                unitName = smallUnit ? "feet" : unitSize == 1 ? "mile" : "miles";
            }
            appendWord(unitName);
        }
    }

    public abstract boolean combine(byte[] phrase);

    public abstract Object getData();

    /**
     * Returns the word for 0 through 19 and an empty string for any other value.
     */
    protected String smallNumberWord(int smallValue) {
        String word = "";
        switch(smallValue) {
            case 0:
                word = "zero";
                break;
            case 1:
                word = "one";
                break;
            case 2:
                word = "two";
                break;
            case 3:
                word = "three";
                break;
            case 4:
                word = "four";
                break;
            case 5:
                word = "five";
                break;
            case 6:
                word = "six";
                break;
            case 7:
                word = "seven";
                break;
            case 8:
                word = "eight";
                break;
            case 9:
                word = "nine";
                break;
            case 10:
                word = "ten";
                break;
            case 11:
                word = "eleven";
                break;
            case 12:
                word = "twelve";
                break;
            case 13:
                word = "thirteen";
                break;
            case 14:
                word = "fourteen";
                break;
            case 15:
                word = "fifteen";
                break;
            case 16:
                word = "sixteen";
                break;
            case 17:
                word = "seventeen";
                break;
            case 18:
                word = "eighteen";
                break;
            case 19:
                word = "nineteen";
                break;
            default:
                break;
        }
        return word;
    }

    /**
     * Indexed from twenty, so callers pass the tens digit minus 2; values outside 0 to 7 give an
     * empty string.
     */
    protected String tensWord(int tensValue) {
        String word = "";
        switch(tensValue) {
            case 0:
                word = "twenty";
                break;
            case 1:
                word = "thirty";
                break;
            case 2:
                word = "forty";
                break;
            case 3:
                word = "fifty";
                break;
            case 4:
                word = "sixty";
                break;
            case 5:
                word = "seventy";
                break;
            case 6:
                word = "eighty";
                break;
            case 7:
                word = "ninety";
                break;
            default:
                break;
        }
        return word;
    }

    public abstract void appendWord(String word);

    /**
     * Splits the value into thousands, hundreds and a remainder under 100, recursing for the first
     * two. Below 2000 the thousand is folded into the hundreds, so 1999 is nineteen hundred ninety
     * nine and 2345 is two thousand three hundred forty five. Zero appends nothing.
     */
    public void appendNumber(int d) {
        int thousand = d / 1000;
        d -= thousand * 1000;
        int hundred = d / 100;
        d -= hundred * 100;
        if (thousand < 2) {
            hundred += (thousand * 10);
            thousand = 0;
        }
        if (thousand > 0) {
            appendNumber(thousand);
            appendWord("thousand");
        }
        if (hundred > 0) {
            appendNumber(hundred);
            appendWord("hundred");
        }
        if (d > 0) {
            int tens = d / 10;
            int extras = d - tens * 10;
            // Values 10 to 19 have their own words, so the tens digit is folded into extras, and
            // 15 gives fifteen.
            if (tens < 2) {
                extras += (tens * 10);
                tens = 0;
            }
            if (tens > 0) {
                appendWord(tensWord(tens-2));
            }
            if (extras > 0) {
                appendWord(smallNumberWord(extras));
            }
        }
    }

    /**
     * Splits minutes into hours and remaining minutes, each with a singular or plural unit: 125
     * gives two hours five minutes, 60 gives one hour, and 0 appends nothing.
     */
    public void appendDuration(int minutes) {

        int hours = minutes / 60;
        minutes %= 60;
        String unitWord;

        if (hours > 0) {
            appendNumber(hours);
            unitWord = hours > 1 ? "hours" : "hour";
            appendWord(unitWord);
        }
        if (minutes > 0) {
            appendNumber(minutes);
            unitWord = minutes > 1 ? "minutes" : "minute";
            appendWord(unitWord);
        }
    }
}
