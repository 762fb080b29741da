package com.brivono.facelib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * Base for dialogs built entirely in code. They are not cancelable, they swallow key presses, and
 * they send back to an onBackPressed that does nothing unless overridden.
 */
public abstract class BaseDialog
  extends Dialog
  implements DialogInterface.OnDismissListener
{
  protected Button cancelButton;
  protected LinearLayout buttonLayout;
  protected Context context;
  protected Button okButton;
  /**
   * 17 is Gravity.CENTER. It is stored so initLayout can apply it if set before the layout exists.
   */
  private int gravity = 17;
  boolean active;
  private RelativeLayout rootLayout;
  protected TextView messageView;
  
  public BaseDialog(Context context)
  {
    this(context, android.R.style.Theme_Dialog);
  }
  
  public BaseDialog(Context context, int theme)
  {
    super(context, theme);
    this.context = context;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setOnDismissListener(this);
    setCancelable(false);
  }
  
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
  
  protected void onStop()
  {
    super.onStop();
    // onFocusLost can run twice, once from the focus change and once here, so overrides must
    // tolerate repeats.
    onFocusLost();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    // 4 is KEYCODE_BACK. Returning true consumes every key-down, so no key reaches default dialog
    // handling.
    if (keyCode == 4) {
      onBackPressed();
    }
    return true;
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Only the back key-up is left unconsumed.
    return keyCode != 4;
  }
  
  /**
   * Empty, so back never dismisses the dialog. Subclasses override this to close it.
   */
  public void onBackPressed() {}
  
  protected void closeDialog()
  {
    dismiss();
  }
  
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
  
  public void show()
  {
    // Showing an already-visible dialog does nothing. Exceptions from super.show() are swallowed,
    // so a failed show leaves no trace.
    if (!isShowing()) {
      try
      {
        super.show();
      }
      catch (Exception localException) {}
    }
  }
  
  public void onDismiss(DialogInterface arg0) {}
  
  protected void onFocusLost() {}
  
  protected void onFocusGained() {}
  
  protected void addMessageView(LinearLayout layout)
  {
    this.messageView = new TextView(this.context);
    // 1 is Gravity.CENTER_HORIZONTAL.
    this.messageView.setGravity(1);
    this.messageView.setPadding(15, 15, 15, 15);
    this.messageView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
    layout.addView(this.messageView);
  }
  
  protected void addButtons(LinearLayout layout)
  {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // -2 is WRAP_CONTENT and -1 is MATCH_PARENT. Orientation 0 below is horizontal.
    params.height = -2;
    params.width = -1;
    
    layout.setBackgroundResource(android.R.drawable.bottom_bar);
    layout.setLayoutParams(params);
    layout.setOrientation(0);
    
    this.okButton = new Button(this.context);
    this.okButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	  BaseDialog.this.onOkClick();
      }
    });
    this.okButton.setText(TextResolver.instance.getString("icbc_ok", new Object[0]));
    
    this.cancelButton = new Button(this.context);
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	  BaseDialog.this.onCancelClick();
      }
    });
    this.cancelButton.setText(TextResolver.instance.getString("cancel", new Object[0]));
    
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
    buttonParams.topMargin = 8;
    // One params object is shared by both buttons. Weight 1 each splits the row equally.
    buttonParams.weight = 1.0F;
    this.okButton.setLayoutParams(buttonParams);
    this.cancelButton.setLayoutParams(buttonParams);
    
    layout.addView(this.okButton);
    layout.addView(this.cancelButton);
    // 8 is View.GONE. The row stays hidden until setButtonsVisible shows at least one button.
    layout.setVisibility(8);
  }
  
  protected void onOkClick() {}
  
  protected void onCancelClick() {}
  
  public void setGravity(int gravity)
  {
    this.gravity = gravity;
    if (this.rootLayout != null) {
      this.rootLayout.setGravity(this.gravity);
    }
  }
  
  public void setContentVisibility(int visible)
  {
    if (this.rootLayout != null) {
      this.rootLayout.setVisibility(visible);
    }
  }
  
  protected void initLayout()
  {
    this.rootLayout = new RelativeLayout(this.context);
    this.rootLayout.setBackgroundResource(android.R.color.white);
    this.rootLayout.setGravity(this.gravity);
    
    // Width and height wrap content. 2010, 8 and -2 are TYPE_SYSTEM_ERROR, FLAG_NOT_FOCUSABLE and
    // PixelFormat.TRANSPARENT.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, 2010, 8, -2);
    
    this.rootLayout.setLayoutParams(params);
    LinearLayout layout = new LinearLayout(this.context);
    
    params = new WindowManager.LayoutParams();
    params.height = -2;
    params.width = -1;
    layout.setOrientation(1);
    layout.setLayoutParams(params);
    
    View view0 = new View(this.context);
    LinearLayout.LayoutParams lineParams0 = new LinearLayout.LayoutParams(-1, -2);
    // A 1-pixel-high spacer above the scrolling message area.
    lineParams0.height = 1;
    view0.setLayoutParams(lineParams0);
    layout.addView(view0);
    
    ScrollView scrollView = new ScrollView(this.context);
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2);
    // Weight 1 lets the scroll view take the remaining height, keeping the button row below it.
    scrollParams.weight = 1.0F;
    scrollView.setLayoutParams(scrollParams);
    
    LinearLayout mesContainer = new LinearLayout(this.context);
    // -16711936 is 0xFF00FF00, opaque green.
    mesContainer.setBackgroundColor(-16711936);
    WindowManager.LayoutParams mesContainerParameter = new WindowManager.LayoutParams(-2, -2);
    mesContainer.setLayoutParams(mesContainerParameter);
    mesContainer.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(mesContainer);
    
    // This must run before setMessage or setMessageVisible, which do nothing while messageView is
    // null.
    addMessageView(mesContainer);
    
    layout.addView(scrollView);
    
    this.buttonLayout = new LinearLayout(this.context);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-1, -2);
    addButtons(this.buttonLayout);
    
    layout.addView(this.buttonLayout, buttonParams);
    
    this.rootLayout.addView(layout);
    setContentView(this.rootLayout);
  }
  
  protected void setButtonsVisible(final boolean okVisible, final boolean cancelVisible)
  {
    ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
    {
      public void run()
      {
        if (BaseDialog.this.buttonLayout != null) {
          // The row is shown (0, VISIBLE) if either button is visible, otherwise it is GONE (8).
          BaseDialog.this.buttonLayout.setVisibility((okVisible) || (cancelVisible) ? 0 : 8);
        }
        if (BaseDialog.this.okButton != null) {
          BaseDialog.this.okButton.setVisibility(okVisible ? 0 : 8);
        }
        if (BaseDialog.this.cancelButton != null) {
          BaseDialog.this.cancelButton.setVisibility(cancelVisible ? 0 : 8);
        }
      }
    });
  }
  
  protected void setButtonLayoutVisible(boolean visible)
  {
    // There is no null check, so this requires initLayout to have run first.
    this.buttonLayout.setVisibility(visible ? 0 : 8);
  }
  
  protected void setMessage(final String message)
  {
    // The null check runs on the calling thread, before the update is posted.
    if (this.messageView != null) {
      ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
      {
        public void run()
        {
          // A null message hides the view. A non-null message sets the text but does not make a
          // hidden view visible again.
          if (message == null) {
        	  BaseDialog.this.messageView.setVisibility(8);
          } else {
        	  BaseDialog.this.messageView.setText(message);
          }
        }
      });
    }
  }
  
  protected void setMessageVisible(final boolean visible)
  {
    if (this.messageView != null) {
      ThreadUtils.instance.runOnUiThread(this.context, new Runnable()
      {
        public void run()
        {
        	BaseDialog.this.messageView.setVisibility(visible ? 0 : 8);
        }
      });
    }
  }
  
}
