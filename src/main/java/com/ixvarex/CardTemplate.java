/*
 * Groups a template id, layout id, image resource id and description, set once by the
 * package-private constructor and read through getters.
 */
package com.ixvarex;

public class CardTemplate {

    int templateLayoutId;
    int templateId;
    int resId;
    String descriptionStr;
    /**
     * Arguments come in the order template id, layout id, resource id, description, which differs
     * from the field order.
     */
    CardTemplate(int tId, int layoutId, int rId, String desc) {
        templateId = tId;
        templateLayoutId = layoutId;
        resId = rId;
        descriptionStr = desc;
    }

    public int getTemplateLayoutId() {
        return templateLayoutId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getResourceId() {
        return resId;
    }

    public String getDescription() {
        return descriptionStr;
    }
}
