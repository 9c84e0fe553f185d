/*
 * Holds the views that make up one SIM choice: label, icon, operator name, mark, generation style,
 * duty text and a radio button. It also holds two flags, canSelected and isEmpty, which both start
 * true. The setters and getters only store and return view references. getOperationNameString and
 * toString read text out of the views, so those views must be set first.
 */
package com.samsung.android.globalroaming.activity;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class SimEntity {
    TextView simLabel;
    ImageView simIcon;
    TextView operationName;
    ImageView simMark;
    TextView genStyle;
    TextView duty;
    RadioButton radioButton;
    /**
     * Starts true and is not changed by any method of this class; callers write the field
     * directly.
     */
    boolean canSelected = true;
    /**
     * Also starts true and is only changed by direct field writes from outside.
     */
    boolean isEmpty = true;

    public TextView getSimLabel() {
        return simLabel;
    }

    public void setSimLabel(TextView simLabel) {
        this.simLabel = simLabel;
    }

    public ImageView getSimIcon() {
        return simIcon;
    }

    public void setSimIcon(ImageView simIcon) {
        this.simIcon = simIcon;
    }

    public TextView getOperationName() {
        return operationName;
    }

    /**
     * Reads the current text from the operationName view, so setOperationName must have been
     * called with a non-null view, or this throws.
     */
    public String getOperationNameString() {
        return operationName.getText().toString();
    }

    public void setOperationName(TextView operationName) {
        this.operationName = operationName;
    }

    public ImageView getSimMark() {
        return simMark;
    }

    public void setSimMark(ImageView simMark) {
        this.simMark = simMark;
    }

    public TextView getGenStyle() {
        return genStyle;
    }

    public void setGenStyle(TextView genStyle) {
        this.genStyle = genStyle;
    }

    public TextView getDuty() {
        return duty;
    }

    public void setDuty(TextView duty) {
        this.duty = duty;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    @Override
    public String toString() {
        // Dereferences simLabel, operationName, genStyle and duty. All four must be set before
        // this is called, for example in logging. simIcon, simMark and radioButton are left out.
        return "SimEntity{" +
                "simLabel=" + simLabel.getText() +
                ", operationName=" + operationName.getText() +
                ", genStyle=" + genStyle.getText() +
                ", duty=" + duty.getText() +
                ", canSelected=" + canSelected +
                ", isEmpty=" + isEmpty +
                '}';
    }
}
