/*
 * Compares two rows by their labels without regard to letter case, so that sorting puts them in
 * alphabetical order.
 */
package ralvalio.app.booster;

import ralvalio.app.booster.adapter.AppsListItem;

import java.util.Comparator;

/**
 * Orders the listed apps by label.
 */
class AppsListItemComparator implements Comparator<AppsListItem> {
    final ScanResultsActivity activity;

    AppsListItemComparator(ScanResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(AppsListItem first, AppsListItem second) {
        // compareToIgnoreCase makes "Alpha" sort before "beta". A null label on either item
        // throws.
        return first.getLabel().compareToIgnoreCase(second.getLabel());
    }
}
