/*
 * Abstract dialog that builds its whole view tree in code and hands subclasses hook methods for
 * OK, Cancel, Back and focus changes. initLayout assembles a white root holding a vertical column:
 * a 1-pixel spacer, a scrolling message area and a hidden row of OK and Cancel buttons. The view
 * fields stay null until initLayout runs, so the setters check for null and mostly post their work
 * to the UI thread through ThreadUtils. The dialog cannot be cancelled, and key presses are
 * intercepted so that Back only reaches the overridable onBackPressed hook.
 */
package com.brivono.facelib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivono.facelib.util.TextResolver;
import com.brivono.facelib.util.ThreadUtils;

public abstract class BaseDialog
  extends Dialog
  implements DialogInterface.OnDismissListener
{
  /**
   * Cancel button in the button row; set by addButtons and shown or hidden through
   * setButtonsVisible.
   */
  protected Button cancelButton;
  /**
   * Row holding both buttons; null until initLayout creates it and passes it to addButtons.
   */
  protected LinearLayout buttonLayout;
  /**
   * Used to build every view and as the target for ThreadUtils UI-thread posts.
   */
  protected Context context;
  protected Button okButton;
  /**
   * Stored so initLayout can apply it if set before the layout exists.
   */
  private int gravity = Gravity.CENTER;
  boolean active;
  /**
   * Outermost view; null before initLayout, which is why setGravity and setContentVisibility check
   * it.
   */
  private RelativeLayout rootLayout;
  /**
   * Set by addMessageView; setMessage and setMessageVisible do nothing while it is null.
   */
  protected TextView messageView;
  
  /**
   * Uses the platform Theme_Dialog style by default.
   */
  public BaseDialog(Context context)
  {
    this(context, android.R.style.Theme_Dialog);
  }
  
  public BaseDialog(Context context, int theme)
  {
    super(context, theme);
    this.context = context;
  }
  
  /**
   * Registering itself as dismiss listener routes every dismissal to the onDismiss hook;
   * setCancelable(false) stops Back or an outside touch from cancelling the dialog.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setOnDismissListener(this);
    setCancelable(false);
  }
  
  /**
   * The subclass hook runs before the framework handles the focus change.
   */
  public void onWindowFocusChanged(boolean hasFocus)
  {
    if (hasFocus) {
      onFocusGained();
    } else {
      onFocusLost();
    }
    super.onWindowFocusChanged(hasFocus);
  }
  
  protected void onStart()
  {
    super.onStart();
  }
  
  /**
   * Stopping also counts as losing focus, so a subclass may get onFocusLost both here and from a
   * focus change.
   */
  protected void onStop()
  {
    super.onStop();
    onFocusLost();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    // Returning true consumes every key-down, so no key reaches default dialog handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
    }
    return true;
  }
  
  /**
   * Every key-up except Back is consumed; Back is reported as unhandled because onKeyDown already
   * dealt with it.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return keyCode != KeyEvent.KEYCODE_BACK;
  }
  
  /**
   * Empty by default, so Back does nothing unless a subclass overrides this.
   */
  public void onBackPressed() {}
  
  protected void closeDialog()
  {
    dismiss();
  }
  
  /**
   * Posts the dismiss to the UI thread, so a worker thread may call it.
   */
  public void dismissSafely()
  {
	  ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
    {
      public void run()
      {
    	  BaseDialog.this.dismiss();
      }
    });
  }
  
  /**
   * Calls super.show only when the dialog is not already visible; any exception it throws is
   * caught and the call returns normally with the dialog not shown.
   */
  public void show()
  {
    if (!isShowing()) {
      try
      {
        super.show();
      }
      catch (Exception e) {}
    }
  }
  
  public void onDismiss(DialogInterface dialog) {}
  
  protected void onFocusLost() {}
  
  protected void onFocusGained() {}
  
  /**
   * Text is centred horizontally with 15-pixel padding on each side; the view is kept in
   * messageView so the setters can reach it later.
   */
  protected void addMessageView(LinearLayout layout)
  {
    this.messageView = new TextView(this.context);
    this.messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    this.messageView.setPadding(15, 15, 15, 15);
    this.messageView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
    layout.addView(this.messageView);
  }
  
  /**
   * Fills the given row with OK first, then Cancel, takes both labels from TextResolver keys and
   * sends clicks to the onOkClick and onCancelClick hooks.
   */
  protected void addButtons(LinearLayout layout)
  {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    
    layout.setBackgroundResource(android.R.drawable.bottom_bar);
    layout.setLayoutParams(params);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    
    this.okButton = new Button(this.context);
    this.okButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	  BaseDialog.this.onOkClick();
      }
    });
    this.okButton.setText(TextResolver.instance.getString("icbc_ok"));
    
    this.cancelButton = new Button(this.context);
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	  BaseDialog.this.onCancelClick();
      }
    });
    this.cancelButton.setText(TextResolver.instance.getString("cancel"));
    
    // Both buttons share one params object with weight 1, so two visible buttons split the row
    // width equally and a single visible button fills it.
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    buttonParams.topMargin = 8;
    buttonParams.weight = 1.0F;
    this.okButton.setLayoutParams(buttonParams);
    this.cancelButton.setLayoutParams(buttonParams);
    
    layout.addView(this.okButton);
    layout.addView(this.cancelButton);
    // The row stays hidden until setButtonsVisible shows at least one button.
    layout.setVisibility(View.GONE);
  }
  
  protected void onOkClick() {}
  
  protected void onCancelClick() {}
  
  /**
   * If the layout already exists the new gravity is applied at once.
   */
  public void setGravity(int gravity)
  {
    this.gravity = gravity;
    if (this.rootLayout != null) {
      this.rootLayout.setGravity(this.gravity);
    }
  }
  
  /**
   * Has no effect before initLayout; expects View.VISIBLE, INVISIBLE or GONE.
   */
  public void setContentVisibility(int visible)
  {
    if (this.rootLayout != null) {
      this.rootLayout.setVisibility(visible);
    }
  }
  
  /**
   * Must run before the message and button setters can do anything; the tree is root, then column,
   * holding spacer, ScrollView with message container and message, then button row.
   */
  protected void initLayout()
  {
    this.rootLayout = new RelativeLayout(this.context);
    this.rootLayout.setBackgroundResource(android.R.color.white);
    this.rootLayout.setGravity(this.gravity);
    
    // These window-style parameters are set as the root view's layout params, not as attributes of
    // the dialog window.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
    
    this.rootLayout.setLayoutParams(params);
    LinearLayout layout = new LinearLayout(this.context);
    
    params = new WindowManager.LayoutParams();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(params);
    
    View spacer = new View(this.context);
    LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    spacerParams.height = 1;
    spacer.setLayoutParams(spacerParams);
    layout.addView(spacer);
    
    // Weight 1 lets the scroll area take the leftover height, so a long message scrolls while the
    // button row stays under it.
    ScrollView scrollView = new ScrollView(this.context);
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    scrollParams.weight = 1.0F;
    scrollView.setLayoutParams(scrollParams);
    
    LinearLayout messageContainer = new LinearLayout(this.context);
    messageContainer.setBackgroundColor(Color.GREEN);
    messageContainer.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
    messageContainer.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(messageContainer);
    
    addMessageView(messageContainer);
    
    layout.addView(scrollView);
    
    // addButtons fills this row and leaves it GONE.
    this.buttonLayout = new LinearLayout(this.context);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    addButtons(this.buttonLayout);
    
    layout.addView(this.buttonLayout, buttonParams);
    
    this.rootLayout.addView(layout);
    // After this call the null checks in the setters pass.
    setContentView(this.rootLayout);
  }
  
  /**
   * Each view is null-checked inside the posted task, so calling before initLayout is harmless.
   * Example: (true, false) shows the row and OK and hides Cancel, so OK fills the row.
   */
  protected void setButtonsVisible(final boolean okVisible, final boolean cancelVisible)
  {
    ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
    {
      public void run()
      {
        if (BaseDialog.this.buttonLayout != null) {
          // The row is shown if either button is visible, otherwise it is gone.
          BaseDialog.this.buttonLayout.setVisibility(okVisible || cancelVisible ? View.VISIBLE : View.GONE);
        }
        if (BaseDialog.this.okButton != null) {
          BaseDialog.this.okButton.setVisibility(okVisible ? View.VISIBLE : View.GONE);
        }
        if (BaseDialog.this.cancelButton != null) {
          BaseDialog.this.cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        }
      }
    });
  }
  
  /**
   * Not posted and not null-checked, unlike setButtonsVisible: call it on the UI thread after
   * initLayout.
   */
  protected void setButtonLayoutVisible(boolean visible)
  {
    this.buttonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
  
  /**
   * A null message hides the view, but a non-null message only sets the text. A view hidden by
   * null stays hidden until setMessageVisible(true) is called.
   */
  protected void setMessage(final String message)
  {
    if (this.messageView != null) {
      ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
      {
        public void run()
        {
          if (message == null) {
        	  BaseDialog.this.messageView.setVisibility(View.GONE);
          } else {
        	  BaseDialog.this.messageView.setText(message);
          }
        }
      });
    }
  }
  
  /**
   * Posted to the UI thread; true gives VISIBLE and false gives GONE.
   */
  protected void setMessageVisible(final boolean visible)
  {
    if (this.messageView != null) {
      ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
      {
        public void run()
        {
        	BaseDialog.this.messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
      });
    }
  }
  
}
