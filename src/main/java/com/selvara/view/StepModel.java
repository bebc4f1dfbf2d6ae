/*
 * Holds the text and state of one step as plain mutable fields.
 */
package com.selvara.view;

/**
 * 步骤条的一步：右侧描述、左侧描述（时间）与状态。
 * 状态取 COMPLETED、PROCESSING、DEFAULT、ONLYONE 之一，VerticalStepView 按它着色。
 */
public class StepModel {

    /**
     * The four state values; the state is stored as a plain String, so nothing here limits it to
     * these.
     */
    public static final String STATE_COMPLETED = "COMPLETED";
    public static final String STATE_PROCESSING = "PROCESSING";
    public static final String STATE_DEFAULT = "DEFAULT";
    public static final String STATE_ONLYONE = "ONLYONE";

    private String description;
    private String leftDescription;
    /**
     * Starts as DEFAULT for the no-argument constructor; the three-argument constructor replaces
     * it with whatever it is given, null included.
     */
    private String currentState = STATE_DEFAULT;

    public StepModel() {
    }

    public StepModel(String description, String leftDescription, String currentState) {
        this.description = description;
        this.leftDescription = leftDescription;
        this.currentState = currentState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLeftDescription() {
        return leftDescription;
    }

    public void setLeftDescription(String leftDescription) {
        this.leftDescription = leftDescription;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }
}
