/*
 * Binds the views of the R.layout.activity_setting layout to typed, final fields, so callers reach
 * each widget without their own findViewById calls and casts. Either inflate overload inflates the
 * layout and hands its root to bind. bind looks up each required child by its R.id, stops at the
 * first one it cannot find and throws. Only when every lookup succeeds does it pass the root and
 * all found views to the private constructor. The resulting object holds no state beyond these
 * references, which stay fixed for its lifetime.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

/**
 * Instances exist only through bind, so every public field is non-null once a caller holds one.
 * The class keeps no listeners or values of its own, so reading or changing a widget's state goes
 * straight to the view.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, kept private and exposed through getRoot. bind casts the
   * passed view to ScrollView, so a layout whose top element is another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field refers to a view found under rootView by the matching R.id. The field holds
   * a reference, not a copy, so edits made through it show on the view immediately.
   */
  @NonNull
  public final EditText afterEditText;

  @NonNull
  public final Switch askUserToSend;

  @NonNull
  public final LinearLayout batteryOptim;

  @NonNull
  public final TextView batteryOptimText;

  @NonNull
  public final EditText beforeEditText;

  @NonNull
  public final EditText cardEditText;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final Switch closeWhatsApp;

  @NonNull
  public final EditText coolDownDays;

  /**
   * dsBoth, dsSim1 and dsSim2 are bound as separate fields from dualSimRadio. bind checks each one
   * for presence on its own, so removing any one of them from the layout makes bind throw even if
   * the group remains.
   */
  @NonNull
  public final RadioButton dsBoth;

  @NonNull
  public final RadioButton dsSim1;

  @NonNull
  public final RadioButton dsSim2;

  @NonNull
  public final LinearLayout dualSimLayout;

  @NonNull
  public final RadioGroup dualSimRadio;

  @NonNull
  public final Switch enableAfterName;

  @NonNull
  public final Switch enableAwayMessage;

  @NonNull
  public final Switch enableBeforeName;

  @NonNull
  public final Switch enableInstantMessages;

  @NonNull
  public final Switch enableSummary;

  @NonNull
  public final Switch enableWhatsappTrigger;

  @NonNull
  public final LinearLayout extractMembers;

  @NonNull
  public final LinearLayout fireMessageLayout;

  @NonNull
  public final RadioGroup fireMessageRadio;

  @NonNull
  public final RadioButton fmBoth;

  @NonNull
  public final RadioButton fmInstant;

  @NonNull
  public final RadioButton fmPostCall;

  @NonNull
  public final LinearLayout instantMessagetextId;

  @NonNull
  public final LinearLayout miuiArea;

  @NonNull
  public final LinearLayout mobilePrefLayout;

  @NonNull
  public final EditText mobilePrefixesEditText;

  @NonNull
  public final RadioButton pcpBoth;

  @NonNull
  public final RadioButton pcpInbound;

  @NonNull
  public final RadioButton pcpOutbound;

  @NonNull
  public final RadioGroup postCallPrefsRadio;

  @NonNull
  public final Switch savedMembers;

  @NonNull
  public final EditText sendDelay;

  @NonNull
  public final Switch sendTextMessages;

  @NonNull
  public final Switch sendWhatsAppMessages;

  /**
   * tvCode is looked up by R.id.tv_code. Several fields are camel-case forms of snake_case IDs
   * (card_layout, enable_whatsapp_trigger, whatsapp_trigger_*), so searching the layout for a
   * field name may not find its ID.
   */
  @NonNull
  public final TextView tvCode;

  @NonNull
  public final RadioButton whatsAppBusinessId;

  @NonNull
  public final RadioButton whatsAppGbId;

  @NonNull
  public final RadioButton whatsAppId;

  @NonNull
  public final RadioGroup whatsappRadio;

  @NonNull
  public final CheckBox whatsappTriggerAudio;

  @NonNull
  public final LinearLayout whatsappTriggerLayout;

  @NonNull
  public final CheckBox whatsappTriggerMissed;

  @NonNull
  public final CheckBox whatsappTriggerVideo;

  /**
   * Private, so the only way to build an instance is through bind after all lookups have passed.
   * The parameter order must match the argument order in bind exactly: many parameters share a
   * type, and a swap would compile yet bind the wrong widget.
   */
  private ActivitySettingBinding(@NonNull ScrollView rootView, @NonNull EditText afterEditText,
      @NonNull Switch askUserToSend, @NonNull LinearLayout batteryOptim,
      @NonNull TextView batteryOptimText, @NonNull EditText beforeEditText,
      @NonNull EditText cardEditText, @NonNull LinearLayout cardLayout,
      @NonNull Switch closeWhatsApp, @NonNull EditText coolDownDays, @NonNull RadioButton dsBoth,
      @NonNull RadioButton dsSim1, @NonNull RadioButton dsSim2, @NonNull LinearLayout dualSimLayout,
      @NonNull RadioGroup dualSimRadio, @NonNull Switch enableAfterName,
      @NonNull Switch enableAwayMessage, @NonNull Switch enableBeforeName,
      @NonNull Switch enableInstantMessages, @NonNull Switch enableSummary,
      @NonNull Switch enableWhatsappTrigger, @NonNull LinearLayout extractMembers,
      @NonNull LinearLayout fireMessageLayout, @NonNull RadioGroup fireMessageRadio,
      @NonNull RadioButton fmBoth, @NonNull RadioButton fmInstant, @NonNull RadioButton fmPostCall,
      @NonNull LinearLayout instantMessagetextId, @NonNull LinearLayout miuiArea,
      @NonNull LinearLayout mobilePrefLayout, @NonNull EditText mobilePrefixesEditText,
      @NonNull RadioButton pcpBoth, @NonNull RadioButton pcpInbound,
      @NonNull RadioButton pcpOutbound, @NonNull RadioGroup postCallPrefsRadio,
      @NonNull Switch savedMembers, @NonNull EditText sendDelay, @NonNull Switch sendTextMessages,
      @NonNull Switch sendWhatsAppMessages, @NonNull TextView tvCode,
      @NonNull RadioButton whatsAppBusinessId, @NonNull RadioButton whatsAppGbId,
      @NonNull RadioButton whatsAppId, @NonNull RadioGroup whatsappRadio,
      @NonNull CheckBox whatsappTriggerAudio, @NonNull LinearLayout whatsappTriggerLayout,
      @NonNull CheckBox whatsappTriggerMissed, @NonNull CheckBox whatsappTriggerVideo) {
    // Plain assignments with no checks, because non-nullness is already ensured by bind breaking
    // out before construction when any view is missing.
    this.rootView = rootView;
    this.afterEditText = afterEditText;
    this.askUserToSend = askUserToSend;
    this.batteryOptim = batteryOptim;
    this.batteryOptimText = batteryOptimText;
    this.beforeEditText = beforeEditText;
    this.cardEditText = cardEditText;
    this.cardLayout = cardLayout;
    this.closeWhatsApp = closeWhatsApp;
    this.coolDownDays = coolDownDays;
    this.dsBoth = dsBoth;
    this.dsSim1 = dsSim1;
    this.dsSim2 = dsSim2;
    this.dualSimLayout = dualSimLayout;
    this.dualSimRadio = dualSimRadio;
    this.enableAfterName = enableAfterName;
    this.enableAwayMessage = enableAwayMessage;
    this.enableBeforeName = enableBeforeName;
    this.enableInstantMessages = enableInstantMessages;
    this.enableSummary = enableSummary;
    this.enableWhatsappTrigger = enableWhatsappTrigger;
    this.extractMembers = extractMembers;
    this.fireMessageLayout = fireMessageLayout;
    this.fireMessageRadio = fireMessageRadio;
    this.fmBoth = fmBoth;
    this.fmInstant = fmInstant;
    this.fmPostCall = fmPostCall;
    this.instantMessagetextId = instantMessagetextId;
    this.miuiArea = miuiArea;
    this.mobilePrefLayout = mobilePrefLayout;
    this.mobilePrefixesEditText = mobilePrefixesEditText;
    this.pcpBoth = pcpBoth;
    this.pcpInbound = pcpInbound;
    this.pcpOutbound = pcpOutbound;
    this.postCallPrefsRadio = postCallPrefsRadio;
    this.savedMembers = savedMembers;
    this.sendDelay = sendDelay;
    this.sendTextMessages = sendTextMessages;
    this.sendWhatsAppMessages = sendWhatsAppMessages;
    this.tvCode = tvCode;
    this.whatsAppBusinessId = whatsAppBusinessId;
    this.whatsAppGbId = whatsAppGbId;
    this.whatsAppId = whatsAppId;
    this.whatsappRadio = whatsappRadio;
    this.whatsappTriggerAudio = whatsappTriggerAudio;
    this.whatsappTriggerLayout = whatsappTriggerLayout;
    this.whatsappTriggerMissed = whatsappTriggerMissed;
    this.whatsappTriggerVideo = whatsappTriggerVideo;
  }

  /**
   * Returns the same ScrollView that was passed to bind, typed as ScrollView rather than View so
   * callers can use it without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_ attributes get no parent
   * to produce layout params from, and the caller must add the root to a hierarchy itself.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is wanted. The parent is still passed
    // so the root's layout params are made from it, while the explicit addView below does the
    // attaching. This keeps the returned view equal to the layout's own top view rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // A true attachToParent requires a non-null parent; with a null parent, addView would be
    // invoked on null and throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already added to parent
    // when attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any already inflated view, not only one made by inflate, as long as it is a
   * ScrollView whose descendants include every required ID. ViewBindings.findChildViewById
   * searches the root's children rather than matching the root itself.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, id still holds the ID of the
    // lookup that failed.
    int id;
    // The labeled block is a single exit for failure. Each null check breaks out of it, skipping
    // the constructor call, and control falls to the error path after the block. A successful run
    // returns from inside and never reaches that path.
    missingId: {
      // id is assigned before each lookup, never after, which is what makes it name the failing
      // view. For example, if afterEditText is found but askUserToSend is not, the break at the
      // second check leaves id equal to R.id.askUserToSend, and the exception names that ID.
      id = R.id.afterEditText;
      EditText afterEditText = ViewBindings.findChildViewById(rootView, id);
      if (afterEditText == null) {
        break missingId;
      }

      id = R.id.askUserToSend;
      Switch askUserToSend = ViewBindings.findChildViewById(rootView, id);
      if (askUserToSend == null) {
        break missingId;
      }

      id = R.id.batteryOptim;
      LinearLayout batteryOptim = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptim == null) {
        break missingId;
      }

      id = R.id.batteryOptimText;
      TextView batteryOptimText = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimText == null) {
        break missingId;
      }

      id = R.id.beforeEditText;
      EditText beforeEditText = ViewBindings.findChildViewById(rootView, id);
      if (beforeEditText == null) {
        break missingId;
      }

      id = R.id.cardEditText;
      EditText cardEditText = ViewBindings.findChildViewById(rootView, id);
      if (cardEditText == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first in this
      // sequence is reported. After that one is restored, the next run may report another.
      id = R.id.card_layout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.closeWhatsApp;
      Switch closeWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (closeWhatsApp == null) {
        break missingId;
      }

      id = R.id.coolDownDays;
      EditText coolDownDays = ViewBindings.findChildViewById(rootView, id);
      if (coolDownDays == null) {
        break missingId;
      }

      id = R.id.dsBoth;
      RadioButton dsBoth = ViewBindings.findChildViewById(rootView, id);
      if (dsBoth == null) {
        break missingId;
      }

      id = R.id.dsSim1;
      RadioButton dsSim1 = ViewBindings.findChildViewById(rootView, id);
      if (dsSim1 == null) {
        break missingId;
      }

      id = R.id.dsSim2;
      RadioButton dsSim2 = ViewBindings.findChildViewById(rootView, id);
      if (dsSim2 == null) {
        break missingId;
      }

      id = R.id.dualSimLayout;
      LinearLayout dualSimLayout = ViewBindings.findChildViewById(rootView, id);
      if (dualSimLayout == null) {
        break missingId;
      }

      id = R.id.dualSimRadio;
      RadioGroup dualSimRadio = ViewBindings.findChildViewById(rootView, id);
      if (dualSimRadio == null) {
        break missingId;
      }

      id = R.id.enableAfterName;
      Switch enableAfterName = ViewBindings.findChildViewById(rootView, id);
      if (enableAfterName == null) {
        break missingId;
      }

      id = R.id.enableAwayMessage;
      Switch enableAwayMessage = ViewBindings.findChildViewById(rootView, id);
      if (enableAwayMessage == null) {
        break missingId;
      }

      id = R.id.enableBeforeName;
      Switch enableBeforeName = ViewBindings.findChildViewById(rootView, id);
      if (enableBeforeName == null) {
        break missingId;
      }

      id = R.id.enableInstantMessages;
      Switch enableInstantMessages = ViewBindings.findChildViewById(rootView, id);
      if (enableInstantMessages == null) {
        break missingId;
      }

      id = R.id.enableSummary;
      Switch enableSummary = ViewBindings.findChildViewById(rootView, id);
      if (enableSummary == null) {
        break missingId;
      }

      // Each check uses its own local variable, and these locals are in scope only inside the
      // block, which is why the constructor call must also sit inside it.
      id = R.id.enable_whatsapp_trigger;
      Switch enableWhatsappTrigger = ViewBindings.findChildViewById(rootView, id);
      if (enableWhatsappTrigger == null) {
        break missingId;
      }

      id = R.id.extractMembers;
      LinearLayout extractMembers = ViewBindings.findChildViewById(rootView, id);
      if (extractMembers == null) {
        break missingId;
      }

      id = R.id.fireMessageLayout;
      LinearLayout fireMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (fireMessageLayout == null) {
        break missingId;
      }

      id = R.id.fireMessageRadio;
      RadioGroup fireMessageRadio = ViewBindings.findChildViewById(rootView, id);
      if (fireMessageRadio == null) {
        break missingId;
      }

      id = R.id.fmBoth;
      RadioButton fmBoth = ViewBindings.findChildViewById(rootView, id);
      if (fmBoth == null) {
        break missingId;
      }

      id = R.id.fmInstant;
      RadioButton fmInstant = ViewBindings.findChildViewById(rootView, id);
      if (fmInstant == null) {
        break missingId;
      }

      id = R.id.fmPostCall;
      RadioButton fmPostCall = ViewBindings.findChildViewById(rootView, id);
      if (fmPostCall == null) {
        break missingId;
      }

      id = R.id.instantMessagetextId;
      LinearLayout instantMessagetextId = ViewBindings.findChildViewById(rootView, id);
      if (instantMessagetextId == null) {
        break missingId;
      }

      id = R.id.miuiArea;
      LinearLayout miuiArea = ViewBindings.findChildViewById(rootView, id);
      if (miuiArea == null) {
        break missingId;
      }

      id = R.id.mobilePrefLayout;
      LinearLayout mobilePrefLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobilePrefLayout == null) {
        break missingId;
      }

      id = R.id.mobilePrefixesEditText;
      EditText mobilePrefixesEditText = ViewBindings.findChildViewById(rootView, id);
      if (mobilePrefixesEditText == null) {
        break missingId;
      }

      id = R.id.pcpBoth;
      RadioButton pcpBoth = ViewBindings.findChildViewById(rootView, id);
      if (pcpBoth == null) {
        break missingId;
      }

      id = R.id.pcpInbound;
      RadioButton pcpInbound = ViewBindings.findChildViewById(rootView, id);
      if (pcpInbound == null) {
        break missingId;
      }

      id = R.id.pcpOutbound;
      RadioButton pcpOutbound = ViewBindings.findChildViewById(rootView, id);
      if (pcpOutbound == null) {
        break missingId;
      }

      id = R.id.postCallPrefsRadio;
      RadioGroup postCallPrefsRadio = ViewBindings.findChildViewById(rootView, id);
      if (postCallPrefsRadio == null) {
        break missingId;
      }

      id = R.id.savedMembers;
      Switch savedMembers = ViewBindings.findChildViewById(rootView, id);
      if (savedMembers == null) {
        break missingId;
      }

      id = R.id.sendDelay;
      EditText sendDelay = ViewBindings.findChildViewById(rootView, id);
      if (sendDelay == null) {
        break missingId;
      }

      id = R.id.sendTextMessages;
      Switch sendTextMessages = ViewBindings.findChildViewById(rootView, id);
      if (sendTextMessages == null) {
        break missingId;
      }

      id = R.id.sendWhatsAppMessages;
      Switch sendWhatsAppMessages = ViewBindings.findChildViewById(rootView, id);
      if (sendWhatsAppMessages == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.whatsAppBusinessId;
      RadioButton whatsAppBusinessId = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppBusinessId == null) {
        break missingId;
      }

      id = R.id.whatsAppGbId;
      RadioButton whatsAppGbId = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppGbId == null) {
        break missingId;
      }

      id = R.id.whatsAppId;
      RadioButton whatsAppId = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppId == null) {
        break missingId;
      }

      id = R.id.whatsappRadio;
      RadioGroup whatsappRadio = ViewBindings.findChildViewById(rootView, id);
      if (whatsappRadio == null) {
        break missingId;
      }

      // whatsappTriggerAudio, whatsappTriggerMissed and whatsappTriggerVideo are required just
      // like the switches. A layout that drops any of them makes bind throw rather than leave a
      // field null.
      id = R.id.whatsapp_trigger_audio;
      CheckBox whatsappTriggerAudio = ViewBindings.findChildViewById(rootView, id);
      if (whatsappTriggerAudio == null) {
        break missingId;
      }

      id = R.id.whatsapp_trigger_layout;
      LinearLayout whatsappTriggerLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsappTriggerLayout == null) {
        break missingId;
      }

      id = R.id.whatsapp_trigger_missed;
      CheckBox whatsappTriggerMissed = ViewBindings.findChildViewById(rootView, id);
      if (whatsappTriggerMissed == null) {
        break missingId;
      }

      id = R.id.whatsapp_trigger_video;
      CheckBox whatsappTriggerVideo = ViewBindings.findChildViewById(rootView, id);
      if (whatsappTriggerVideo == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The cast of rootView to ScrollView
      // happens here, after all child checks, so a wrong root type surfaces as ClassCastException
      // only when the children are all present.
      return new ActivitySettingBinding((ScrollView) rootView, afterEditText, askUserToSend,
          batteryOptim, batteryOptimText, beforeEditText, cardEditText, cardLayout, closeWhatsApp,
          coolDownDays, dsBoth, dsSim1, dsSim2, dualSimLayout, dualSimRadio, enableAfterName,
          enableAwayMessage, enableBeforeName, enableInstantMessages, enableSummary,
          enableWhatsappTrigger, extractMembers, fireMessageLayout, fireMessageRadio, fmBoth,
          fmInstant, fmPostCall, instantMessagetextId, miuiArea, mobilePrefLayout,
          mobilePrefixesEditText, pcpBoth, pcpInbound, pcpOutbound, postCallPrefsRadio, savedMembers,
          sendDelay, sendTextMessages, sendWhatsAppMessages, tvCode, whatsAppBusinessId, whatsAppGbId,
          whatsAppId, whatsappRadio, whatsappTriggerAudio, whatsappTriggerLayout, whatsappTriggerMissed,
          whatsappTriggerVideo);
    }
    // Reached only through a break. getResourceName turns the stored int into its full name in
    // package:type/entry form, so the message shows something ending in :id/askUserToSend rather
    // than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind or inflate get either a fully
    // populated binding or an exception, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
