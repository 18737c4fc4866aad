/*
 * Tracks which of the current route's warning regions the traveller's progress lies inside, and
 * writes them to the navigation status on each fix. process first refreshes config through the
 * base class, then returns early unless the route request asks for special regions. In fix states
 * 5 and 7 it compares progress with each region's start and length, adding regions entered and
 * removing regions passed. The kept list persists across calls, so membership builds up one fix at
 * a time.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Route segment highlighter, used to indicate the segments being traveled through.
 */
public class RouteSegmentHighlighter extends BaseHandler {

  private com.jalnetec.nb.navigation.internal.ItemList highlightedSegments = new com.jalnetec.nb.navigation.internal.ItemList();

  public RouteSegmentHighlighter(com.jalnetec.nb.navigation.internal.DrawCommand context) {
    super(context);
  }

  @Override
  public void process(
    LocationFix fix,
    com.jalnetec.nb.navigation.internal.NavContext context,
    ResultCollector collector)
    throws NBException {
    super.process(fix, context, collector);

    // Without this preference the status is left untouched, so earlier highlight values stay in
    // place.
    if (!context.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_SPECIAL_REGIONS)) {
      return;
    }

    com.jalnetec.nb.navigation.internal.NavigationStatus navFix =
      context.getStatus();
    short fixType = navFix.getState();
    boolean onRoute = false;
    com.jalnetec.nb.navigation.internal.ItemList newHighlightedSegments = null;
    // only fix types 5 and 7 get highlighted segments
    if (fixType != 5 && navFix.getState() != 7) {
      // In other fix states the status receives a null list, and the in-region flag stays false.
      newHighlightedSegments = null;
    } else {
      com.jalnetec.nb.navigation.internal.NavRoute route =
        (com.jalnetec.nb.navigation.internal.NavRoute)(context.getRoute());
      Vector regions = route.getWarnings();
      // With no warnings the method returns before updating the status, leaving its previous
      // values.
      if (regions == null || regions.size() == 0) {
        return;
      }
      double progress = context.getStatus().getProgress();
      // find out those segments that might be in the highlighter's range.
      Enumeration e = regions.elements();
      double rawProgress;
      com.jalnetec.nb.navigation.internal.RegionDescriptor region;
      while (e.hasMoreElements()) {
        region = (com.jalnetec.nb.navigation.internal.RegionDescriptor)(e.nextElement());
        // With progress 120, start 100 and length 50, the offset is 20, which lies in 0..50, so
        // the region is inside. At progress 160 the offset is 60, so the region is removed.
        rawProgress = progress - region.getStartPosition();
        if (rawProgress < 0) {
          // Regions not yet reached are skipped and keep whatever membership they already have.
          continue;
        } else {
          if (rawProgress >= 0 && rawProgress <= region.getLength()) {
            //inside
            if (!this.highlightedSegments.accept(region)) {
              // The region is added only when accept(region) is false, which keeps repeated fixes
              // from adding it again.
              this.highlightedSegments.add(region);
            }
            // The flag is true if progress lies inside at least one region on this fix.
            onRoute = true;
          } else {
            if (this.highlightedSegments.accept(region)) {
              this.highlightedSegments.remove(region);
            }
          }
        }
      }
      // The status receives the handler's own list object, which later fixes keep changing.
      newHighlightedSegments = this.highlightedSegments;
    }
    navFix.setHighlightedSegments(newHighlightedSegments);
    navFix.setInHighlightedRegion(onRoute);
    return;
  }

  @Override
  public void destroy() {
    this.highlightedSegments = null;
  }
}
