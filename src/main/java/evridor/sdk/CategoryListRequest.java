/*
 * Writes a category-list-request child under the parent element, carrying the source attribute's
 * detail as criteria and its broad category and category names as attributes.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;

public class CategoryListRequest extends CouponCommand {
    /**
     * The same object handed to the superclass, kept here for populateQuery.
     */
    NamedAttribute source;
    
    public CategoryListRequest(NamedAttribute source, RequestStatusListener listener) {
        super(source, listener);
        this.source = source;
    }

    @Override
    public void populateQuery(TpsElement parent) {
        TpsElement element = new TpsElement("category-list-request");
        parent.addChild(element);
        TpsElementWriter.addCriteria(element, source.getDetail());
        TpsElementWriter.addAttribute(element, "broad-category-name", source.getName4());
        TpsElementWriter.addAttribute(element, "category-name", source.getValue());
    }
}
