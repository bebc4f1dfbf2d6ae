/*
 * Hosts a fixed strip of eleven image buttons, one on the left and ten on the right, inflated from
 * a layout, and lets callers assign logical button types to those slots. Callers first register
 * each type with initImageButton. They then style, wire and show it through the set methods, which
 * look the slot up in the shared type-to-location map and silently do nothing for unregistered
 * types. hideUseLessButton should run after registration, since it hides every slot that no
 * registered type points to. reset only empties the map and leaves visibility, images and
 * listeners on the buttons as they are.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationSettingView extends RelativeLayout {

    public enum ButtonType{
        BACK,
        SOUND,
        DPI,
        SETTING,
        FLASH,
        HELP,
        REFRESH,
        CAMERA,
        FOCUS_MODE,
        TAKE_PIC,
        RESOLUTION
    }

    public enum ButtonLocation{
        LEFT,
        RIGHT1,
        RIGHT2,
        RIGHT3,
        RIGHT4,
        RIGHT5,
        RIGHT6,
        RIGHT7,
        RIGHT8,
        RIGHT9,
        RIGHT10,
    }

    /**
     * Type-to-slot registry that every public method reads. It holds one entry per type, so
     * registering a type again moves it to the new slot. Two types given the same slot share one
     * button, and the last setter call on that button wins.
     */
    private Map<ButtonType,ButtonLocation> map = new HashMap<>();

    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private ImageButton right2ImageButton;
    private ImageButton right3ImageButton;
    private ImageButton right4ImageButton;
    private ImageButton right5ImageButton;
    private ImageButton right6ImageButton;
    private ImageButton right7ImageButton;
    private ImageButton right8ImageButton;
    private ImageButton right9ImageButton;
    private ImageButton right10ImageButton;

    public NavigationSettingView(Context context){
        this(context,null);
    }
    public NavigationSettingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public NavigationSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavigationSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    //初始化并且设置布局
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.activity_s2i_setting_buttons,this);
        // Top padding of 20 dp, converted to pixels for the current screen density, so the strip
        // sits below the top edge.
        setPadding(0, DensityUtil.dip2px(getContext(),20),0,0);
        leftImageButton = findViewById(R.id.setting_button_left);
        rightImageButton = findViewById(R.id.setting_button_right);
        right2ImageButton = findViewById(R.id.setting_button_right2);
        right3ImageButton = findViewById(R.id.setting_button_right3);
        right4ImageButton = findViewById(R.id.setting_button_right4);
        right5ImageButton = findViewById(R.id.setting_button_right5);
        right6ImageButton = findViewById(R.id.setting_button_right6);
        right7ImageButton = findViewById(R.id.setting_button_right7);
        right8ImageButton = findViewById(R.id.setting_button_right8);
        right9ImageButton = findViewById(R.id.setting_button_right9);
        right10ImageButton = findViewById(R.id.setting_button_right10);
    }

    public void reset(){
        map.clear();
    }

    public ImageButton getSettingButton(){
        // Requires SETTING to have been registered. Otherwise the map yields null and the switch
        // in getButton throws NullPointerException on the null enum.
        return getButton(map.get(ButtonType.SETTING));
    }

    public void hideUseLessButton(){
        // Collects the button of every registered type. A button whose slot is shared by several
        // types appears more than once, which removeAll handles.
        List<ImageButton> useButtons = new ArrayList<>();
        for (ButtonType type : map.keySet()) {
            for (ButtonType button : ButtonType.values()) {
                if (button == type) {
                    useButtons.add(getButton(map.get(type)));
                    break;
                }
            }
        }
        List<ImageButton> buttons =
                new ArrayList<>(Arrays.asList(leftImageButton, rightImageButton,
                        right2ImageButton, right3ImageButton, right4ImageButton,
                        right5ImageButton, right6ImageButton, right7ImageButton,
                        right8ImageButton, right9ImageButton, right10ImageButton));
        // Removes by equality, leaving only the slots no type points to. Those are set GONE, while
        // the used ones keep whatever visibility they already had rather than being made visible.
        buttons.removeAll(useButtons);
        for(ImageButton button:buttons){
            button.setVisibility(GONE);
        }
    }

    //获取按钮
    private ImageButton getButton(ButtonLocation buttonLocation){
        // The same null rule as getSettingButton applies: a null location throws here. The
        // trailing return of the left button is only a fallback after a switch that already covers
        // every constant.
        switch (buttonLocation){
            case LEFT: return leftImageButton;
            case RIGHT1: return rightImageButton;
            case RIGHT2: return right2ImageButton;
            case RIGHT3: return right3ImageButton;
            case RIGHT4: return right4ImageButton;
            case RIGHT5: return right5ImageButton;
            case RIGHT6: return right6ImageButton;
            case RIGHT7: return right7ImageButton;
            case RIGHT8: return right8ImageButton;
            case RIGHT9: return right9ImageButton;
            case RIGHT10: return right10ImageButton;
        }
        return leftImageButton;
    }

    public void initImageButton(ButtonType buttonType,ButtonLocation buttonLocation){
        map.put(buttonType,buttonLocation);
    }

    public void setButtonListener(ButtonType buttonType, View.OnClickListener listener) {
        // Unregistered types are ignored, so calling the set methods before initImageButton has no
        // effect. The three setters below use the same guard.
        if(map.containsKey(buttonType))
            getButton(map.get(buttonType)).setOnClickListener(listener);
    }

    public void setButtonImage(ButtonType buttonType, int resId) {
        if(map.containsKey(buttonType))
            getButton(map.get(buttonType)).setBackgroundResource(resId);
    }

    public void setButtonVisibility(ButtonType buttonType, int visibility) {
        if(map.containsKey(buttonType))
            getButton(map.get(buttonType)).setVisibility(visibility);
    }

    public void setButtonColor(ButtonType buttonType, int color) {
        // Tints the background with a single-colour state list, so the same colour applies in
        // every state, such as pressed or disabled.
        if(map.containsKey(buttonType))
            getButton(map.get(buttonType)).setBackgroundTintList(ColorStateList.valueOf(color));
    }

}
