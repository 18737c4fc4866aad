package com.evridor.appsupport.auth;

import com.evridor.common.data.FormattedTextBlock;

import java.util.Vector;

import evridor.sdk.BundleCatalog;

/**
 * PurchaseOption is used to represent one purchase option.
 * <p>
 * It contains two nested classes: PurchaseOption.Bundle and PurchaseOption.Price.
 */
public class PurchaseOption {

    private BundleCatalog nativeOption;

    /**
     * This is filled once in the constructor and returned directly by getBundles, so callers share
     * and can change this Vector.
     */
    private Vector<Bundle> bundles = new Vector<Bundle>();

    /**
     * Initializes the PurchaseOption instance with a native BundleCatalog instance.
     *
     * @param nativeOption
     *        - A native BundleCatalog instance
     */
    public PurchaseOption(BundleCatalog nativeOption) {
        // nativeOption may be null. The loop is then skipped and bundles stays empty, but
        // getTokenIndex throws NullPointerException.
        this.nativeOption = nativeOption;
        if (nativeOption != null && nativeOption.getBundles() != null) {
            // The native bundle array is read a second time here after the null check.
            Object[] bundles = nativeOption.getBundles().toArray();
            for (Object bundle : bundles) {
                // Each element must be a BundleCatalog.Bundle2, or the cast throws
                // ClassCastException. The native array's order is kept.
                this.bundles.addElement(new Bundle((BundleCatalog.Bundle2) bundle));
            }
        }
    }

    /**
     * Gets a collection of Bundle instances.
     *
     * @return The collection of Bundle instances
     */
    public Vector<Bundle> getBundles() {
        // This returns the same Vector each time, so changes made by one caller are seen by every
        // later call.
        return bundles;
    }

    /**
     * Gets the token index.
     *
     * @return Token index
     */
    public int getTokenIndex() {
        // This has no null guard, unlike the constructor.
        return nativeOption.getTokenIndex();
    }

    /**
     * Price encapsulates price information, including
     * <ul>
     * <li>Price data string
     * <li>Price end date
     * <li>Formatted price text block
     * <li>Price option type
     * <li>If price is recommended
     * </ul>
     *
     *
     */
    public static class Price {
        private BundleCatalog.PriceOption nativePrice;

        /**
         * Initializes the Price instance by a given native PriceOption instance.
         *
         * @param nativePrice
         *        - A native PriceOption instance
         */
        public Price(BundleCatalog.PriceOption nativePrice) {
            // nativePrice is not checked; with null, every getter throws NullPointerException.
            this.nativePrice = nativePrice;
        }

        /**
         * Gets the price data string.
         *
         * @return Price data string
         */
        public String getData() {
            return this.nativePrice.getData();
        }

        /**
         * Gets the price end date.
         *
         * @return The date that this price goes into effect.
         */
        public int getEndDate() {
            return this.nativePrice.getEndDate();
        }

        /**
         * Gets a text block with price markup.
         *
         * @return Formatted text block for price
         */
        public FormattedTextBlock getFormattedTextBlock() {
            // A new FormattedTextBlock wrapper is built on every call, not cached.
            return new FormattedTextBlock(nativePrice.getFormattedText());
        }

        /**
         * Gets the price option type. Possible values: <br>
         * <li><code>MT</code> - Market : the amount is valid for a market
         *
         * @return Price option type
         */
        public String getType() {
            return this.nativePrice.getType();
        }

        /**
         * Gets if this price is recommended.
         *
         * @return True -> recommended. <br>
         *         False -> not recommended
         */
        public boolean isRecommended() {
            return this.nativePrice.isRecommended();
        }
    }

    /**
     * A purchasable feature bundle together with its price options.
     */
    public static class Bundle {
        private BundleCatalog.Bundle2 nativeBundle;

        /**
         * Like PurchaseOption.bundles, this is built once and returned directly, and it is empty
         * when the native price array is null.
         */
        private Vector<Price> priceOptions = new Vector<Price>();

        /**
         * Initialize the Bundle instance by a given native Bundle instance.
         *
         * @param nativeBundle
         *        - A native Bundle instance
         */
        public Bundle(BundleCatalog.Bundle2 nativeBundle) {
            this.nativeBundle = nativeBundle;
            // A null nativeBundle leaves priceOptions empty, but every other getter then throws
            // NullPointerException.
            if (nativeBundle != null && nativeBundle.getPriceOptions() != null) {
                Object[] priceOptions = nativeBundle.getPriceOptions().toArray();
                for (Object priceOption : priceOptions) {
                    // Each element must be a BundleCatalog.PriceOption, or the cast throws
                    // ClassCastException. The native order is kept.
                    this.priceOptions.addElement(new Price((BundleCatalog.PriceOption) priceOption));
                }
            }
        }

        /**
         * Gets the feature bundle description. <br>
         * If catalog version is less than 5, returns a brief introduction of the bundle; <br>
         * Otherwise, returns a description of the purchase bundle, intended for the end user.
         *
         * @return Description of the purchase bundle
         */
        public String getDescription() {
            return nativeBundle.getDescription();
        }

        /**
         * Gets an array of feature strings.
         *
         * @return An array of feature strings, intended for the end user.
         */
        public String[] getFeatureCodes() {
            return nativeBundle.getFeatureCodes();
        }

        /**
         * Gets a comma separated feature strings.
         *
         * @return A comma separated feature strings
         */
        public String getFeatureCodesString() {
            // This is the string form of getFeatureCodes; both are read from the native bundle.
            return nativeBundle.getFeatureCodesString();
        }

        /**
         * Gets feature bundle name.
         *
         * @return Feature bundle name
         */
        public String getName() {
            return nativeBundle.getName();
        }

        /**
         * Gets a collection of Price instances.
         *
         * @return The collection of Price instances
         */
        public Vector<Price> getPriceOptions() {
            // This returns the shared Vector built in the constructor, not a copy.
            return priceOptions;
        }

        /**
         * Gets an array of region information String.
         *
         * @return An array of region information String
         */
        public String[] getRegion() {
            return nativeBundle.getRegion();
        }

        /**
         * Gets comma-separate region string, such as "US".
         *
         * @return Region string, such as "US"
         */
        public String getRegionString() {
            // This is the string form of getRegion; both are read from the native bundle.
            return nativeBundle.getRegionString();
        }

        /**
         * Gets feature bundle title.
         *
         * @return Feature bundle title string
         */
        public String getTitle() {
            return nativeBundle.getTitle();
        }

        /**
         * Gets feature bundle token index.
         *
         * @return Token index for the bundle.
         */
        public int getToken() {
            // This is the bundle's own token, while PurchaseOption.getTokenIndex reads the
            // catalog's.
            return nativeBundle.getToken();
        }

        /**
         * Checks if <code>TransactionToken</code> contains a specific feature.
         *
         * @param featureName
         *        - A specific feature
         * @return Boolean value, true means the feature is in the feature list of this transaction token
         */
        public boolean hasFeatureCode(String featureName) {
            return nativeBundle.hasFeatureCode(featureName);
        }

        /**
         * Checks TransactionToken contains a specific region.
         *
         * @param regionName
         *        - The region that transactionToken has.
         * @return true if this TransactionToken has this region. false otherwise.
         */
        public boolean hasRegion(String regionName) {
            return nativeBundle.hasRegion(regionName);
        }
    }

}
