package com.ixvarex;

public class CardTemplate {

    int tempLayoutId;
    int templateId;
    int resId;
    String descriptionStr;
    /**
     * The arguments come in the order template id, layout id, resource id, description, which
     * differs from the field order.
     */
    CardTemplate(int tId, int layoutId, int rId, String desc) {
        templateId = tId;
        tempLayoutId = layoutId;
        resId = rId;
        descriptionStr = desc;
    }

    public int getTempLayoutId() {
        return tempLayoutId;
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
