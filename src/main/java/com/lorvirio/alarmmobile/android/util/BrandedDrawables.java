/*
 * Builds Android button and seekbar backgrounds in code from a caller-supplied color int, so the
 * same shapes can be drawn in any brand color. Each button factory builds GradientDrawable shapes
 * and stacks pairs of them in a LayerDrawable whose top layer is inset so that only chosen border
 * edges show. It then wraps the results in a StateListDrawable keyed on the focused, pressed,
 * disabled and selected states. The dropdown and seekbar factories return a single layered or
 * plain shape with no state handling. The shapes made in code are created anew on every call, so
 * no two results share them. tintDrawable works on its own, on an existing drawable resource.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.lorvirio.alarmmobile.android.vivint.R;

public class BrandedDrawables {
	/**
	 * Corner radius and stroke width in whole pixels, computed once when the class is initialized;
	 * the int cast drops any fraction, so a conversion giving 1.5 pixels yields a ONE_DP of 1.
	 */
	private static int FOUR_DP = (int) ScreenUtils.dpToPixels(4);
	private static int ONE_DP = (int) ScreenUtils.dpToPixels(1);

	/**
	 * Returns the drawable resource with its pixels multiplied by the color resource, without
	 * tinting other users of the same resource.
	 */
	public static Drawable tintDrawable(Resources res, int drawableResId, int colorResId) {
		// mutate() gives this drawable its own state, so the color filter set below does not
		// spread to other drawables loaded from the same resource id.
		Drawable d = res.getDrawable(drawableResId).mutate();
        // MULTIPLY scales each channel of the drawable by the color: a pixel 0xFF808080 under the
        // color 0xFFFF0000 becomes 0xFF800000, white pixels take the exact color and black stays
        // black.
        d.setColorFilter(res.getColor(colorResId), PorterDuff.Mode.MULTIPLY);
        return d;
	}
	
	/**
	 * Background for a standalone button: a one-dp outline in the given color with all four
	 * corners rounded by FOUR_DP, white inside normally and filled with the color when selected;
	 * focused, pressed and disabled buttons use the stock disabled shape.
	 */
	public static StateListDrawable getBackgroundButtonSingleBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		final int focused = android.R.attr.state_focused;
		final int pressed = android.R.attr.state_pressed;
		final int enabled = android.R.attr.state_enabled;
		final int selected = android.R.attr.state_selected;
		
		// The cast requires background_button_single_disabled to inflate as a plain shape; any
		// other drawable type throws ClassCastException here.
		GradientDrawable disabled = (GradientDrawable) resources.getDrawable(R.drawable.background_button_single_disabled);
		
		GradientDrawable newEnabled = new GradientDrawable();
		newEnabled.setStroke(ONE_DP, primaryColorBright);
		newEnabled.setCornerRadius(FOUR_DP);
		newEnabled.setColor(0xFFFFFFFF);
		
		GradientDrawable newFilled = new GradientDrawable();
		newFilled.setStroke(ONE_DP, primaryColorBright);
		newFilled.setCornerRadius(FOUR_DP);
		newFilled.setColor(primaryColorBright);
		
		// A StateListDrawable uses the first entry whose states all match the view, so these lines
		// are ordered: a view that is both selected and pressed matches the pressed entry first
		// and draws the disabled shape, never the filled one.
		StateListDrawable stateBackground = new StateListDrawable();
		stateBackground.addState(new int[] {focused}, disabled);
		stateBackground.addState(new int[] {pressed}, disabled);
		// The negative id means the state must be absent, so this entry matches any view that is
		// not enabled.
		stateBackground.addState(new int[] {-enabled}, disabled);
		stateBackground.addState(new int[] {selected}, newFilled);
		// An empty state set matches every view, so it must stay last; any entry added after it
		// would never be reached.
		stateBackground.addState(new int[] {}, newEnabled);
		return stateBackground;
	}
	
	/**
	 * Background for the left half of a button pair, rounding only the top-left and bottom-left
	 * corners and showing no border on the right edge; states are chosen in the same order as for
	 * the single button.
	 */
	public static StateListDrawable getBackgroundButtonLeftBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		final int focused = android.R.attr.state_focused;
		final int pressed = android.R.attr.state_pressed;
		final int enabled = android.R.attr.state_enabled;
		final int selected = android.R.attr.state_selected;
		
		LayerDrawable disabled = (LayerDrawable) resources.getDrawable(R.drawable.background_button_left_disabled);
		
		GradientDrawable newBackground1 = new GradientDrawable();
		newBackground1.setStroke(ONE_DP, resources.getColor(R.color.button_border));
		// Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so this
		// array rounds only the two left corners by FOUR_DP.
		newBackground1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newBackground1.setColor(0xFFFFFFFF);
		
		GradientDrawable newBackground2 = new GradientDrawable();
		newBackground2.setStroke(ONE_DP, 0xFFFFFFFF);
		newBackground2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newBackground2.setColor(0x00000000);
		
		LayerDrawable newEnabled = new LayerDrawable(new Drawable[] {newBackground1, newBackground2});
		newEnabled.setLayerInset(0, 0, 0, 0, 0);
		// The top layer sits one stroke width inside the outline on the left, top and bottom,
		// leaving the border visible there, but flush on the right, where its white stroke paints
		// over the outline and hides that edge.
		newEnabled.setLayerInset(1, ONE_DP, ONE_DP, 0, ONE_DP);
		
		GradientDrawable newFilled1 = new GradientDrawable();
		newFilled1.setStroke(ONE_DP, primaryColorBright);
		newFilled1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newFilled1.setColor(0xFFFFFFFF);
		
		GradientDrawable newFilled2 = new GradientDrawable();
		newFilled2.setStroke(ONE_DP, 0xFFFFFFFF);
		newFilled2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newFilled2.setColor(0xFFFFFFFF);
		
		LayerDrawable newFilled = new LayerDrawable(new Drawable[] {newFilled1, newFilled2});
		newFilled.setLayerInset(0, 0, 0, 0, 0);
		// The negative right inset pushes the white top layer one dp past the right bound, so its
		// white fill reaches over the outer layer's right outline and its own stroke lands beyond
		// the bound; the other three sides keep the outline in the given color.
		newFilled.setLayerInset(1, ONE_DP, ONE_DP, ONE_DP * -1, ONE_DP);
		
		StateListDrawable stateBackground = new StateListDrawable();
		stateBackground.addState(new int[] {focused}, disabled);
		stateBackground.addState(new int[] {pressed}, disabled);
		stateBackground.addState(new int[] {-enabled}, disabled);
		stateBackground.addState(new int[] {selected}, newFilled);
		stateBackground.addState(new int[] {}, newEnabled);
		return stateBackground;
	}
	
	/**
	 * Mirror of the left-half builder: only the top-right and bottom-right corners are rounded and
	 * the left edge shows no border; the same state order applies.
	 */
	public static StateListDrawable getBackgroundButtonRightBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		final int focused = android.R.attr.state_focused;
		final int pressed = android.R.attr.state_pressed;
		final int enabled = android.R.attr.state_enabled;
		final int selected = android.R.attr.state_selected;
		
		LayerDrawable disabled = (LayerDrawable) resources.getDrawable(R.drawable.background_button_right_disabled);
		
		GradientDrawable newBackground1 = new GradientDrawable();
		newBackground1.setStroke(ONE_DP, resources.getColor(R.color.button_border));
		newBackground1.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newBackground1.setColor(0xFFFFFFFF);
		
		GradientDrawable newBackground2 = new GradientDrawable();
		newBackground2.setStroke(ONE_DP, 0xFFFFFFFF);
		newBackground2.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newBackground2.setColor(0x00000000);
		
		LayerDrawable newEnabled = new LayerDrawable(new Drawable[] {newBackground1, newBackground2});
		newEnabled.setLayerInset(0, 0, 0, 0, 0);
		// Insets mirror the left half: flush on the left so the white stroke covers that outline,
		// and one dp in on the other three sides.
		newEnabled.setLayerInset(1, 0, ONE_DP, ONE_DP, ONE_DP);
		
		GradientDrawable newFilled1 = new GradientDrawable();
		newFilled1.setStroke(ONE_DP, primaryColorBright);
		newFilled1.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newFilled1.setColor(0xFFFFFFFF);
		
		GradientDrawable newFilled2 = new GradientDrawable();
		newFilled2.setStroke(ONE_DP, 0xFFFFFFFF);
		newFilled2.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newFilled2.setColor(0xFFFFFFFF);
		
		LayerDrawable newFilled = new LayerDrawable(new Drawable[] {newFilled1, newFilled2});
		newFilled.setLayerInset(0, 0, 0, 0, 0);
		// Here the top layer extends one dp past the left bound instead of the right.
		newFilled.setLayerInset(1, ONE_DP * -1, ONE_DP, ONE_DP, ONE_DP);
		
		StateListDrawable stateBackground = new StateListDrawable();
		stateBackground.addState(new int[] {focused}, disabled);
		stateBackground.addState(new int[] {pressed}, disabled);
		stateBackground.addState(new int[] {-enabled}, disabled);
		stateBackground.addState(new int[] {selected}, newFilled);
		stateBackground.addState(new int[] {}, newEnabled);
		return stateBackground;
	}
	
	/**
	 * Toggle variant of the left half: the normal state is white with an outline in the given
	 * color on three sides, while the selected state and the focused, pressed and disabled states
	 * all come out as a solid block of that color, because every layer in those sets is stroked
	 * with it and, apart from the transparent inner fill of the disabled set, filled with it.
	 */
	public static StateListDrawable getBackgroundButtonToggleLeftBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		final int focused = android.R.attr.state_focused;
		final int pressed = android.R.attr.state_pressed;
		final int enabled = android.R.attr.state_enabled;
		final int selected = android.R.attr.state_selected;
		
		GradientDrawable disabledDrawable1 = new GradientDrawable();
		disabledDrawable1.setStroke(ONE_DP, primaryColorBright);
		disabledDrawable1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		disabledDrawable1.setColor(primaryColorBright);
		
		GradientDrawable disabledDrawable2 = new GradientDrawable();
		disabledDrawable2.setStroke(ONE_DP, primaryColorBright);
		disabledDrawable2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		disabledDrawable2.setColor(0x00000000);
		
		// Unlike the plain left half, the disabled look is built in code rather than loaded from a
		// resource, so it follows the given color.
		LayerDrawable disabled = new LayerDrawable(new Drawable[] {disabledDrawable1, disabledDrawable2});
		disabled.setLayerInset(0, 0, 0, 0, 0);
		disabled.setLayerInset(1, ONE_DP, ONE_DP, 0, ONE_DP);
		
		GradientDrawable newEnabled1 = new GradientDrawable();
		newEnabled1.setStroke(ONE_DP, primaryColorBright);
		newEnabled1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newEnabled1.setColor(primaryColorBright);
		
		GradientDrawable newEnabled2 = new GradientDrawable();
		newEnabled2.setStroke(ONE_DP, 0xFFFFFFFF);
		newEnabled2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newEnabled2.setColor(0xFFFFFFFF);
		
		LayerDrawable newEnabled = new LayerDrawable(new Drawable[] {newEnabled1, newEnabled2});
		newEnabled.setLayerInset(0, 0, 0, 0, 0);
		// Same insets as the left half, so the white top layer hides only the right-hand outline.
		newEnabled.setLayerInset(1, ONE_DP, ONE_DP, 0, ONE_DP);
		
		GradientDrawable newFilled1 = new GradientDrawable();
		newFilled1.setStroke(ONE_DP, primaryColorBright);
		newFilled1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newFilled1.setColor(primaryColorBright);
		
		GradientDrawable newFilled2 = new GradientDrawable();
		newFilled2.setStroke(ONE_DP, primaryColorBright);
		newFilled2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, FOUR_DP, FOUR_DP});
		newFilled2.setColor(primaryColorBright);
		
		LayerDrawable newFilled = new LayerDrawable(new Drawable[] {newFilled1, newFilled2});
		newFilled.setLayerInset(0, 0, 0, 0, 0);
		newFilled.setLayerInset(1, ONE_DP, ONE_DP, 0, ONE_DP);
		
		// Same entry order as the other buttons, so a pressed toggle shows the solid disabled
		// block even while it is selected.
		StateListDrawable toggleStateBackground = new StateListDrawable();
		toggleStateBackground.addState(new int[] {focused}, disabled);
		toggleStateBackground.addState(new int[] {pressed}, disabled);
		toggleStateBackground.addState(new int[] {-enabled}, disabled);
		toggleStateBackground.addState(new int[] {selected}, newFilled);
		toggleStateBackground.addState(new int[] {}, newEnabled);
		return toggleStateBackground;
	}
	
	/**
	 * Right-hand counterpart of the toggle left half, with the right corners rounded and the left
	 * outline covered by the flush top layer; the states map to the same shapes.
	 */
	public static StateListDrawable getBackgroundButtonToggleRightBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		final int focused = android.R.attr.state_focused;
		final int pressed = android.R.attr.state_pressed;
		final int enabled = android.R.attr.state_enabled;
		final int selected = android.R.attr.state_selected;
		
		GradientDrawable disabledDrawable1 = new GradientDrawable();
		disabledDrawable1.setStroke(ONE_DP, primaryColorBright);
		disabledDrawable1.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		disabledDrawable1.setColor(primaryColorBright);
		
		GradientDrawable disabledDrawable2 = new GradientDrawable();
		disabledDrawable2.setStroke(ONE_DP, primaryColorBright);
		disabledDrawable2.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		disabledDrawable2.setColor(0x00000000);
		
		LayerDrawable disabled = new LayerDrawable(new Drawable[] {disabledDrawable1, disabledDrawable2});
		disabled.setLayerInset(0, 0, 0, 0, 0);
		disabled.setLayerInset(1, 0, ONE_DP, ONE_DP, ONE_DP);
		
		GradientDrawable newEnabled1 = new GradientDrawable();
		newEnabled1.setStroke(ONE_DP, primaryColorBright);
		newEnabled1.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newEnabled1.setColor(primaryColorBright);
		
		GradientDrawable newEnabled2 = new GradientDrawable();
		newEnabled2.setStroke(ONE_DP, 0xFFFFFFFF);
		newEnabled2.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newEnabled2.setColor(0xFFFFFFFF);
		
		LayerDrawable newEnabled = new LayerDrawable(new Drawable[] {newEnabled1, newEnabled2});
		newEnabled.setLayerInset(0, 0, 0, 0, 0);
		newEnabled.setLayerInset(1, 0, ONE_DP, ONE_DP, ONE_DP);
		
		GradientDrawable newFilled1 = new GradientDrawable();
		newFilled1.setStroke(ONE_DP, primaryColorBright);
		newFilled1.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newFilled1.setColor(primaryColorBright);
		
		GradientDrawable newFilled2 = new GradientDrawable();
		newFilled2.setStroke(ONE_DP, primaryColorBright);
		newFilled2.setCornerRadii(new float[] {0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP, 0, 0});
		newFilled2.setColor(primaryColorBright);
		
		LayerDrawable newFilled = new LayerDrawable(new Drawable[] {newFilled1, newFilled2});
		newFilled.setLayerInset(0, 0, 0, 0, 0);
		newFilled.setLayerInset(1, 0, ONE_DP, ONE_DP, ONE_DP);
		
		StateListDrawable toggleStateBackground = new StateListDrawable();
		toggleStateBackground.addState(new int[] {focused}, disabled);
		toggleStateBackground.addState(new int[] {pressed}, disabled);
		toggleStateBackground.addState(new int[] {-enabled}, disabled);
		toggleStateBackground.addState(new int[] {selected}, newFilled);
		toggleStateBackground.addState(new int[] {}, newEnabled);
		return toggleStateBackground;
	}
	
	/**
	 * Single shape with no state handling for the top piece of a dropdown: an outline in the given
	 * color, a white fill, and only the top-left corner rounded.
	 */
	public static LayerDrawable getBackgroundButtonDropdownTopBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		GradientDrawable newDropTopBackground1 = new GradientDrawable();
		newDropTopBackground1.setStroke(ONE_DP, primaryColorBright);
		newDropTopBackground1.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, 0, 0});
		newDropTopBackground1.setColor(0xFFFFFFFF);
		
		GradientDrawable newDropTopBackground2 = new GradientDrawable();
		newDropTopBackground2.setStroke(ONE_DP, 0xFFFFFFFF);
		newDropTopBackground2.setCornerRadii(new float[] {FOUR_DP, FOUR_DP, 0, 0, 0, 0, 0, 0});
		newDropTopBackground2.setColor(0x00000000);
		
		LayerDrawable newDropTopEnabled = new LayerDrawable(new Drawable[] {newDropTopBackground1, newDropTopBackground2});
		newDropTopEnabled.setLayerInset(0, 0, 0, 0, 0);
		// The flush right inset lets the white top stroke cover the right-hand outline, as in the
		// left button half.
		newDropTopEnabled.setLayerInset(1, ONE_DP, ONE_DP, 0, ONE_DP);
		return newDropTopEnabled;
	}
	
	/**
	 * Companion piece for the dropdown body: an outline in the given color and a white fill,
	 * rounding only the bottom-right and bottom-left corners.
	 */
	public static LayerDrawable getBackgroundButtonDropdownBrandedDrawable(Resources resources,
       		int primaryColorBright) {
		GradientDrawable newBackground1 = new GradientDrawable();
		newBackground1.setStroke(ONE_DP, primaryColorBright);
		newBackground1.setCornerRadii(new float[] {0, 0, 0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP});
		newBackground1.setColor(0xFFFFFFFF);
		
		GradientDrawable newBackground2 = new GradientDrawable();
		newBackground2.setStroke(ONE_DP, 0xFFFFFFFF);
		newBackground2.setCornerRadii(new float[] {0, 0, 0, 0, FOUR_DP, FOUR_DP, FOUR_DP, FOUR_DP});
		newBackground2.setColor(0x00000000);
		
		LayerDrawable newEnabled = new LayerDrawable(new Drawable[] {newBackground1, newBackground2});
		newEnabled.setLayerInset(0, 0, 0, 0, 0);
		// A zero top inset hides the top outline under the white stroke, while the left, right and
		// bottom outlines stay visible one dp outside the top layer.
		newEnabled.setLayerInset(1, ONE_DP, 0, ONE_DP, ONE_DP);
		return newEnabled;
	}
	
	/**
	 * Seekbar progress shape: a transparent rectangle with square corners and a one-dp outline in
	 * the given color, so only the outline is drawn over whatever lies beneath.
	 */
	public static GradientDrawable getSeekbarProgressDrawable(Resources resources,
			   int primaryColorBright) {
		GradientDrawable seekbarDrawable = new GradientDrawable();
		seekbarDrawable.setStroke(ONE_DP, primaryColorBright);
		seekbarDrawable.setColor(0x00000000);
		
		return seekbarDrawable;
	}
}
