/*
 * Static helpers that build and show dialogs from any thread. Alerts, confirms and input prompts
 * go through createBuilder and show. When the caller is not on the main thread, show posts the
 * work to AppHelper's handler. Progress and loading dialogs are remembered in one static field so
 * that closeProgressDialog can close the latest one later. The image picker keeps its inflated
 * view in a static field until that dialog is dismissed.
 */
package com.evbenia.oa.cloud.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.recycler.adpater.ImagePickerAdapter;

public final class DialogHelper {

  /**
   * Only the most recent progress or loading dialog is kept. Showing a new one overwrites the
   * reference, so an older dialog can no longer be closed through closeProgressDialog.
   */
  private static ProgressDialog progressDialog = null;
  /**
   * Non-null only while the image picker dialog is open; cleared by its dismiss listener.
   */
  private static View imagePickerView = null;

  /**
   * A null or empty button text leaves that button out. Both buttons share one listener, which
   * tells them apart by the which argument.
   */
  private final static AlertDialog.Builder createBuilder(Context context, String msg, String title, String doneButtonText, String cancelButtonText, boolean cancelable, DialogInterface.OnClickListener listener) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title).setMessage(msg).setCancelable(cancelable);

    if (!TextUtils.isEmpty(doneButtonText)) {
      builder.setPositiveButton(doneButtonText, listener);
    }

    if (!TextUtils.isEmpty(cancelButtonText)) {
      builder.setNegativeButton(cancelButtonText, listener);
    }

    return builder;
  }

  /**
   * Runs builder.show() now on the main thread; otherwise it posts the call to AppHelper's handler
   * and returns before the dialog appears.
   */
  private final static void show(final AlertDialog.Builder builder) {
    if (AppHelper.isMainThread()) {
      builder.show();

    } else {
      AppHelper.getHandler().post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
    }
  }

  /**
   * Cancelable, with a single done button and no listener, so the button only closes the dialog. A
   * null iconResId shows no icon.
   */
  public final static void alert(Context context, String message, String title, Integer iconResId) {
    final AlertDialog.Builder builder = createBuilder(context, message, title, context.getString(R.string.done_text), null, true, null);
    if (iconResId != null) {
      builder.setIcon(iconResId);
    }

    show(builder);
  }

  public final static void alert(Context context, String message, String title) {
    alert(context, message, title, R.drawable.ic_dialog_icon_default);
  }

  /**
   * The message id must be non-null, since it is unboxed for getString. A null title id gives a
   * dialog without a title.
   */
  public final static void alert(Context context, Integer message, Integer title, Integer iconResId) {
    String mes = context.getString(message);
    String ttl = title == null ? null : context.getString(title);

    alert(context, mes, ttl, iconResId);
  }

  public final static void alert(Context context, Integer message, Integer title) {
    alert(context, message, title, R.drawable.ic_dialog_icon_default);
  }

  /**
   * Not cancelable, so the user must press a button. An empty doneText or cancelText falls back to
   * the default strings.
   */
  public final static void confirm(Context context, String message, String title, String doneText,
                                   String cancelText, Integer iconResId, DialogInterface.OnClickListener listener) {

    if (TextUtils.isEmpty(doneText)) {
      doneText = context.getString(R.string.done_text);
    }

    if (TextUtils.isEmpty(cancelText)) {
      cancelText = context.getString(R.string.cancel_text);
    }

    final AlertDialog.Builder builder = createBuilder(context, message, title, doneText, cancelText, false, listener);

    if (iconResId != null) {
      builder.setIcon(iconResId);
    }

    show(builder);
  }

  public final static void confirm(Context context, String message, String title, DialogInterface.OnClickListener listener) {
    confirm(context, message, title, null, null, R.drawable.ic_dialog_icon_ask, listener);
  }

  public final static void confirm(Context context, String message, DialogInterface.OnClickListener listener) {
    confirm(context, message, context.getString(R.string.title_confirm), null, null, R.drawable.ic_dialog_icon_ask, listener);
  }

  /**
   * Both ids are required; this resolves them and uses the ask icon.
   */
  public final static void confirm(Context context, int messageId, int titleId, DialogInterface.OnClickListener listener) {
    String message = context.getString(messageId);
    String title = context.getString(titleId);
    confirm(context, message, title, listener);
  }

  /**
   * The typed text is read at click time, so edits made after the dialog opened are passed on.
   * With a null listener the buttons have no callback.
   */
  public final static void showInput(final Context context, String message, String title, String defaultValue, final OnInputDialogListener listener) {
    final EditText editText = new EditText(context);
    editText.setHint(R.string.please_input_content);
    editText.setText(defaultValue);
    editText.setMaxLines(3);

    DialogInterface.OnClickListener onClickListener = null;

    if (listener != null) {
      onClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Any button other than positive or negative is ignored.
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              listener.onDismiss(editText.getText().toString(), dialog);

              break;

            case DialogInterface.BUTTON_NEGATIVE:
              listener.onCancel(editText.getText().toString(), dialog);
              break;

            default:
              break;
          }
        }
      };
    }

    final AlertDialog.Builder builder = createBuilder(context, message, title, context.getString(R.string.done_text), context.getString(R.string.cancel_text), true, onClickListener);
    builder.setIcon(R.drawable.ic_dialog_icon_edit);
    builder.setView(editText);

    show(builder);
  }

  public final static void showInput(Context context, String message, String title, final OnInputDialogListener listener) {
    showInput(context, message, title, null, listener);
  }

  public final static void showInput(Context context, String title, OnInputDialogListener listener) {
    showInput(context, null, title, listener);
  }

  /**
   * A null message id shows no message; a null title id falls back to the please_input_content
   * string.
   */
  public final static void showInput(Context context, Integer messageId, Integer titleId, String defaultValue, OnInputDialogListener listener) {
    String message = messageId == null ? null : context.getString(messageId);

    if (titleId == null) {
      titleId = R.string.please_input_content;
    }

    String title = context.getString(titleId);

    showInput(context, message, title, defaultValue, listener);
  }

  public final static void showInput(Context context, Integer messageId, Integer titleId, final OnInputDialogListener listener) {
    showInput(context, messageId, titleId, null, listener);
  }

  public final static void showInput(Context context, Integer titleId, final OnInputDialogListener listener) {
    showInput(context, null, titleId, listener);
  }

  /**
   * Returns at once, even when showing was posted, so off the main thread the dialog may not be
   * visible yet. An empty message becomes processing_text. The dialog is also stored for
   * closeProgressDialog.
   */
  public final static ProgressDialog showProgressDialog(final Context context, String message, boolean cancelable) {
    final ProgressDialog dialog = new ProgressDialog(context);

    message = TextUtils.isEmpty(message) ? context.getString(R.string.processing_text) : message;

    dialog.setMessage(message);
    dialog.setCancelable(cancelable);
    dialog.setIndeterminate(true);

    if (AppHelper.isMainThread()) {
      dialog.show();

    } else {
      AppHelper.getHandler().post(new Runnable() {
        @Override
        public void run() {
          dialog.show();
        }
      });
    }

    progressDialog = dialog;
    return dialog;
  }

  public final static ProgressDialog showProgressDialog(Context context, boolean cancelable) {
    return showProgressDialog(context, null, cancelable);
  }

  public final static ProgressDialog showProgressDialog(Context context, String message) {
    return showProgressDialog(context, message, false);
  }

  public final static ProgressDialog showProgressDialog(Context context) {
    return showProgressDialog(context, null, false);
  }

  public final static ProgressDialog showProgressDialog(Context context, int messageId, boolean cancelable) {
    return showProgressDialog(context, context.getString(messageId), cancelable);
  }

  /**
   * A horizontal bar with range 0 to max. The start progress is applied right after show, in the
   * same thread branch. For example, progress 30 with max 100 shows the bar at 30 percent.
   */
  public final static ProgressDialog showLoadingDialog(Context context, String title, String message, final int progress, int max, boolean cancelable) {
    final ProgressDialog dlg = new ProgressDialog(context);
    dlg.setTitle(title);
    dlg.setMessage(message);
    dlg.setMax(max);
    dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    dlg.setCancelable(cancelable);

    if (AppHelper.isMainThread()) {
      dlg.show();
      dlg.setProgress(progress);

    } else {
      AppHelper.getHandler().post(new Runnable() {
        @Override
        public void run() {
          dlg.show();
          dlg.setProgress(progress);
        }
      });
    }

    progressDialog = dlg;
    return dlg;
  }

  public final static ProgressDialog showLoadingDialog(Context context, String title, String message, int max) {
    return showLoadingDialog(context, title, message, 0, max, false);
  }

  /**
   * An empty message becomes loading_text. The start progress is 0 and the dialog is not
   * cancelable.
   */
  public final static ProgressDialog showLoadingDialog(Context context, String message, int max) {
    message = TextUtils.isEmpty(message) ? context.getString(R.string.loading_text) : message;
    return showLoadingDialog(context, null, message, 0, max, false);
  }

  public final static ProgressDialog showLoadingDialog(Context context, int max) {
    return showLoadingDialog(context, null, context.getString(R.string.loading_text), 0, max, false);
  }

  /**
   * Acts only on the stored dialog. For example, after two showProgressDialog calls only the
   * second dialog is closed.
   */
  public static void closeProgressDialog() {
    if (progressDialog == null) {
      return;
    }

    // A dialog showing on the main thread is dismissed at once. Any other, such as one whose show
    // is still posted, is dismissed by a runnable posted after that show.
    if (AppHelper.isMainThread() && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;

    } else {
      // The dialog is taken now, so a second close before the runnable runs finds nothing to close.
      final ProgressDialog dialog = progressDialog;
      progressDialog = null;
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          dialog.dismiss();
        }
      };

      AppHelper.post(runnable);
    }
  }

  /**
   * Always posted. Only a ProgressDialog is cancelled and any other object is ignored. The stored
   * progressDialog field is left as it is.
   */
  public static void closeDialog(final Object dlg) {
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (dlg instanceof ProgressDialog) {
          ((ProgressDialog) dlg).cancel();
        }
      }
    };

    AppHelper.post(runnable);
  }

  /**
   * Shows images in a two-column vertical staggered grid; the adapter is created with loadImage()
   * before being set on the RecyclerView.
   */
  public static void showImagePicker(Context context, DialogInterface.OnClickListener listener) {
    final AlertDialog.Builder builder = createBuilder(context, "图像选择器", null, context.getString(R.string.done_text), context.getString(R.string.cancel_text), true, listener);

    // The inflated view is kept in a static field while the dialog is open, and released when it
    // is dismissed.
    imagePickerView = View.inflate(context, R.layout.dialog_image_picker, null);
    RecyclerView recyclerView = imagePickerView.findViewById(R.id.recycler_view_image_picker);
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    final ImagePickerAdapter adapter = new ImagePickerAdapter(context, recyclerView).loadImage();
    recyclerView.setAdapter(adapter);

    builder.setView(imagePickerView);
    builder.setOnDismissListener(dialog -> imagePickerView = null);

    // notifyDataSetChanged is called right after show, in the same branch, so the grid refreshes
    // once the dialog is on screen.
    if (AppHelper.isMainThread()) {
      builder.show();
      adapter.notifyDataSetChanged();
    } else {
      AppHelper.getHandler().post(new Runnable() {
        @Override
        public void run() {
          builder.show();
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * The default bodies only close the dialog; subclasses override them to use the entered value.
   */
  public static abstract class OnInputDialogListener {
    public void onDismiss(String value, DialogInterface dialog) {
      dialog.dismiss();
    }

    public void onCancel(String value, DialogInterface dialog) {
      dialog.cancel();
    }
  }
}
