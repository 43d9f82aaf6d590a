/*
 * Groups a post's taxonomy terms into disease, category and health-tip-tag lists, and flattens the
 * tag names into one display string.
 */
package com.pelnovik.app.dtos;

import java.io.Serializable;
import java.util.List;

public class TermsDTO implements Serializable {

    private List<DiseaseDTO> diseases;
    private List<CategoryDTO> category;
    private List<HealthTipTagDTO> health_tip_tags;


    public List<DiseaseDTO> getDiseases() {
        return diseases;
    }

    public void setDiseases(List<DiseaseDTO> diseases) {
        this.diseases = diseases;
    }

    public List<CategoryDTO> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryDTO> category) {
        this.category = category;
    }

    public List<HealthTipTagDTO> getHealth_tip_tags() {
        return health_tip_tags;
    }

    /**
     * A null tag list is treated as empty and gives ""; otherwise each name gets ", " appended and
     * the last two characters are cut, so tags Sleep and Diet give "Sleep, Diet".
     */
    public String getTipsTags() {
        StringBuilder builder = new StringBuilder();
        if(health_tip_tags != null) {
            for(HealthTipTagDTO dto : health_tip_tags){
                builder.append(dto.getName());
                builder.append(", ");
            }
        }

        String tags = builder.toString();

        return tags.isEmpty() ? "" : tags.substring(0, tags.length()-2);
    }

    public void setHealth_tip_tags(List<HealthTipTagDTO> health_tip_tags) {
        this.health_tip_tags = health_tip_tags;
    }
}
