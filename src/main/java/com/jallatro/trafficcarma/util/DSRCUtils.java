package com.jallatro.trafficcarma.util;

import com.jallatro.trafficcarma.data.dsrc.ManeuverReverseComparator;
import com.jallatro.trafficcarma.data.dsrc.SignalGroup;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Signal groups of intersection lanes and the SPaT data shown for them. A signal ID is a signal
 * group key.
 */
public class DSRCUtils {
    /** Colours in the order one is shown before another: the most restrictive first. */
    private static final List<SpatSignalInfo.SignalColor> COLOR_PRIORITY = Arrays.asList(
            SpatSignalInfo.SignalColor.RED, SpatSignalInfo.SignalColor.YELLOW, SpatSignalInfo.SignalColor.GREEN);

    /** The signal IDs of all lanes, each once, in lane order. */
    public static List<String> getSignalIDs(List<SignalLane> lanes) {
        Set<String> ids = new LinkedHashSet<>();
        if (lanes != null) {
            for (SignalLane lane : lanes) {
                ids.addAll(lane.signalGroups.keySet());
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Signal groups of the lanes merged by maneuvers: each set of IDs allowing the same maneuvers
     * maps to those maneuvers, u-turn and left before straight and right.
     */
    public static Map<Set<String>, Integer> getMergedSignalGroups(List<SignalLane> lanes) {
        TreeMap<Integer, Set<String>> byManeuvers = new TreeMap<>(new ManeuverReverseComparator());
        if (lanes != null) {
            for (SignalLane lane : lanes) {
                for (SignalGroup group : lane.signalGroups.values()) {
                    byManeuvers.computeIfAbsent(group.maneuvers, m -> new LinkedHashSet<>()).add(group.key);
                }
            }
        }
        Map<Set<String>, Integer> merged = new LinkedHashMap<>();
        byManeuvers.forEach((maneuvers, ids) -> merged.put(ids, maneuvers));
        return merged;
    }

    public static List<SpatSignalInfo> getSpatSignalInfoListForIDs(Set<String> ids, List<SpatSignalInfo> spatSignalInfoList) {
        return spatSignalInfoList.stream().filter(info -> ids.contains(info.getSignalID())).collect(Collectors.toList());
    }

    /**
     * The entry to show for one group: the freshest status, then the most restrictive colour.
     */
    public static Optional<SpatSignalInfo> getSpatSignalInfoByPriorityRule(List<SpatSignalInfo> spatSignalInfoList) {
        return spatSignalInfoList.stream().min(Comparator
                .comparing((SpatSignalInfo info) -> info.getSignalStatus().ordinal())
                .thenComparing(info -> colorRank(info.getSignalColor())));
    }

    private static int colorRank(SpatSignalInfo.SignalColor color) {
        int rank = COLOR_PRIORITY.indexOf(color);
        return rank < 0 ? COLOR_PRIORITY.size() : rank;
    }
}
