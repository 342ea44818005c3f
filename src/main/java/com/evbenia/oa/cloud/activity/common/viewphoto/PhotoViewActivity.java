/*
 * Shows a full-screen zoomable image from a URL, a drawable resource, a local file, or an
 * instant-messaging chat. The static start methods put a view type and its source into the intent,
 * and onCreate branches on that type. The first three types load one picture into the root layout.
 * The chat type anchors on one message and fills a pager with up to 50 older and 50 newer local
 * image messages from the same session. It downloads originals that are not yet on disk, and two
 * SDK observers report download progress and completion to the matching page through one shared
 * map of pages keyed by message uuid.
 */
package com.evbenia.oa.cloud.activity.common.viewphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.CollectionHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.Validate;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoViewActivity extends BaseActivity {

    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    private static final String EXTRA_VIEW_TYPE = "view-type";
    private static final String EXTRA_VIEW_TYPE_URL = "url";
    private static final String EXTRA_VIEW_TYPE_RESOURCE = "resource"; // 资源ID
    private static final String EXTRA_VIEW_TYPE_FILE = "file";
    private static final String EXTRA_VIEW_TYPE_CHAT = "chat";

    /**
     * Shared by every load in this screen: no transition animation, and the error drawable is
     * shown when a load fails.
     */
    private static final RequestOptions options = new RequestOptions()
            .dontAnimate()
            .error(R.mipmap.ic_image_error);

    /**
     * The view type goes under the key "view-type", and the value is stored under a key equal to
     * that type, so onCreate can read it back using the same constant.
     */
    public static final void start(Context context, String url) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, EXTRA_VIEW_TYPE_URL);
        intent.putExtra(EXTRA_VIEW_TYPE_URL, url);
        context.startActivity(intent);
    }

    /**
     * Stored as an int extra; onCreate reads it back with -1 as the default.
     */
    public static final void start(Context context, @DrawableRes int resource) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, EXTRA_VIEW_TYPE_RESOURCE);
        intent.putExtra(EXTRA_VIEW_TYPE_RESOURCE, resource);
        context.startActivity(intent);
    }

    public static final void start(Context context, File file) {
        // A flag of 0 adds no intent flags.
        start(context, file, 0);
    }

    /**
     * Only the absolute path string travels in the intent; onCreate rebuilds the File from it.
     */
    public static final void start(Context context, File file, int flag) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, EXTRA_VIEW_TYPE_FILE);
        intent.putExtra(EXTRA_VIEW_TYPE_FILE, file.getAbsolutePath());
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Only the message uuid is passed; the message and its neighbours are looked up again in local
     * storage.
     */
    public static final void startForChat(Context context, String uuid) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, EXTRA_VIEW_TYPE_CHAT);
        intent.putExtra(EXTRA_VIEW_TYPE_CHAT, uuid);
        context.startActivity(intent);
    }

    private RelativeLayout layoutRoot;
    private ViewPager viewPager;

    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Both observers are created only in chat mode, so onDestroy uses a null check on this field
     * to tell whether they were registered.
     */
    private AttachmentProgressObserver attachmentProgressObserver;
    private MessageStatusObserver messageStatusObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Intent intent = getIntent();
        String viewType = intent.getStringExtra(EXTRA_VIEW_TYPE);
        layoutRoot = findViewById(R.id.layout_photo_view);

        if (viewType.equals(EXTRA_VIEW_TYPE_URL)) {

            String url = intent.getStringExtra(EXTRA_VIEW_TYPE_URL);
            loadImage(url);

        } else if (viewType.equals(EXTRA_VIEW_TYPE_RESOURCE)) {

            int resource = intent.getIntExtra(EXTRA_VIEW_TYPE_RESOURCE, -1);
            loadImage(resource);

        } else if (viewType.equals(EXTRA_VIEW_TYPE_FILE)) {

            File file = new File(intent.getStringExtra(EXTRA_VIEW_TYPE_FILE));
            loadImage(file);

        } else if (viewType.equals(EXTRA_VIEW_TYPE_CHAT)) {

            // Only the chat branch uses the pager; the other branches add a PhotoView directly to
            // the root layout.
            viewPager = findViewById(R.id.view_pager_image);
            // Keeps one page on each side of the current page alive, so at most three pages can be
            // waiting on a download at once.
            viewPager.setOffscreenPageLimit(1);
            imagePagerAdapter = new ImagePagerAdapter();
            viewPager.setAdapter(imagePagerAdapter);
            String uuid = intent.getStringExtra(EXTRA_VIEW_TYPE_CHAT);
            buildImageList(uuid);

            attachmentProgressObserver = new AttachmentProgressObserver();
            messageStatusObserver = new MessageStatusObserver();
            // The adapter reaches the status observer's map when a page has no local original, so
            // this link must exist before the pager builds its pages.
            imagePagerAdapter.messageStatusObserver = messageStatusObserver;
            // Both observers now share one map instance. The adapter adds pages, the progress
            // observer reads them, and the status observer removes them once a download finishes.
            attachmentProgressObserver.loadCache = messageStatusObserver.loadCache;
            // The second argument true registers the observer; onDestroy passes false to
            // unregister it.
            IMMessageHelper.getMessageServiceObserve().observeAttachmentProgress(attachmentProgressObserver, true);
            IMMessageHelper.getMessageServiceObserve().observeMsgStatus(messageStatusObserver, true);

        }
    }

    private void buildImageList(String uuid) {
        IMMessageHelper.queryLocalMessageByUuid(uuid).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                // A failed lookup or an empty result shows a toast and leaves the pager empty.
                if (IMHelper.isFailure(code) || Validate.isEmpty(result)) {
                    ToastHelper.showToast(getBaseContext(), "图像加载失败");
                    return;
                }
                // Only the first match is used as the anchor, and both neighbour queries are keyed
                // on its session and timestamp.
                IMMessage message = result.get(0);
                loadBeforeImageList(message.getSessionId(), message.getSessionType(), message.getTime());
                // The newer-message query starts 10 later than the anchor's time, while the older
                // query starts at the anchor's time itself.
                loadAfterImageList(message.getSessionId(), message.getSessionType(), message.getTime() + 10);
            }
        });
    }

    private void loadBeforeImageList(String sessionId, SessionTypeEnum sessionType, long time) {
        // Asks for up to 50 image messages going back in time from the given time, with 0 passed
        // as the other bound.
        IMMessageHelper.queryLocalMessageListByMsgType(sessionId, MsgTypeEnum.image, sessionType, time, 0, QueryDirectionEnum.QUERY_OLD, 50).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (IMHelper.isFailure(code)) {
                    return;
                }
                // Both query callbacks lock the same adapter, so one batch's inserts and its
                // notify are not mixed with the other batch's.
                synchronized (imagePagerAdapter) {
                    for (IMMessage msg : result) {
                        // Each message is inserted at index 0, so a batch ends up in the pager in
                        // the reverse of the order it arrived.
                        imagePagerAdapter.addImage(0, msg);
                    }
                    imagePagerAdapter.notifyDataSetChanged();
                    // Moves to the last item of the inserted block. For example, 5 results go to
                    // indices 0 to 4, and the pager jumps to 4. Items from the newer query are
                    // only ever appended, so this index holds whichever callback runs first.
                    viewPager.setCurrentItem(result.size() - 1, false);
                }
            }
        });
    }

    private void loadAfterImageList(String sessionId, SessionTypeEnum sessionType, long time) {
        // Asks for up to 50 image messages moving forward from the given time up to the current
        // clock time.
        IMMessageHelper.queryLocalMessageListByMsgType(sessionId, MsgTypeEnum.image, sessionType, time, System.currentTimeMillis(), QueryDirectionEnum.QUERY_NEW, 50).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (IMHelper.isFailure(code)) {
                    return;
                }
                synchronized (imagePagerAdapter) {
                    for (IMMessage msg : result) {
                        // Appended at the end, so this batch keeps the order in which it arrived.
                        imagePagerAdapter.addImage(msg);
                    }
                    imagePagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The type parameter erases to Object, so Glide receives a plain model and chooses how to load
     * it from its runtime type: a String, a boxed Integer or a File.
     */
    private <T> void loadImage(T source) {
        Glide.with(this)
                .load(source)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A new PhotoView is added to the root layout each time a resource is
                        // delivered to this target.
                        PhotoView photoView = new PhotoView(PhotoViewActivity.this);
                        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                        photoView.setImageDrawable(resource);
                        attacher.update();
                        layoutRoot.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Runs only in chat mode, because the other view types never create or register the
        // observers.
        if (attachmentProgressObserver != null) {
            IMMessageHelper.getMessageServiceObserve().observeAttachmentProgress(attachmentProgressObserver, false);
            IMMessageHelper.getMessageServiceObserve().observeMsgStatus(messageStatusObserver, false);
        }
        super.onDestroy();
    }

    /**
     * 附件下载进度观察者。
     */
    private static class AttachmentProgressObserver implements Observer<AttachmentProgress> {

        /**
         * Stays null until onCreate points it at the status observer's map; until then every event
         * is ignored.
         */
        private Map<String, View> loadCache = null;

        @Override
        public void onEvent(AttachmentProgress attachmentProgress) {
            if (loadCache == null || loadCache.isEmpty()) {
                return;
            }
            // Progress for messages whose page is not waiting on a download finds no view and is
            // dropped.
            View view = loadCache.get(attachmentProgress.getUuid());
            if (view == null) {
                return;
            }
            TextView tv = view.findViewById(R.id.text_progress_value);
            if (tv == null) {
                return;
            }
            // Multiplying by 1.0 forces floating-point division. For example, 512 of 2048 bytes
            // gives 0.25 × 100 = 25, shown as "25%". With a total of 0, the result is NaN or
            // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            tv.setText((int) (1.0 * attachmentProgress.getTransferred() / attachmentProgress.getTotal() * 100) + "%");
        }
    }

    private static class MessageStatusObserver implements Observer<IMMessage> {

        /**
         * Maps a message uuid to the page view that is showing its thumbnail while the original
         * downloads.
         */
        private Map<String, View> loadCache = CollectionHelper.newHashMap();

        @Override
        public void onEvent(IMMessage message) {
            // Only a finished transfer updates a page; a failed status currently does nothing.
            if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                String uuid = message.getUuid();
                View view = loadCache.get(uuid);
                // The entry is removed before the null check, so each uuid is handled at most
                // once, and later progress events for it find no view.
                loadCache.remove(uuid);
                if (view == null) {
                    return;
                }
                ImageView imageView = view.findViewById(R.id.image_photo_view);
                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                Log.d(TAG, "图像下载保存路径：" + imageAttachment.getPath());
                // Replaces the thumbnail with the downloaded original in the same image view, then
                // hides the progress widgets that instantiateItem showed.
                Glide.with(imageView)
                        .load(new File(imageAttachment.getPath()))
                        .apply(options).into(imageView);
                AppHelper.hideView(view.findViewById(R.id.progress_bar));
                AppHelper.hideView(view.findViewById(R.id.text_progress_value));
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
            }
        }
    }

    private static class ImagePagerAdapter extends PagerAdapter {

        /**
         * Filled only by the two addImage methods, which are called from the query callbacks under
         * the adapter lock.
         */
        private List<IMMessage> messageList = new ArrayList<>();

        private MessageStatusObserver messageStatusObserver;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null rather than a page when there is nothing to show, or when a message
            // carries no image attachment.
            if (messageList.isEmpty()) {
                return null;
            }

            final IMMessage msg = messageList.get(position);
            ImageAttachment imageAttachment = (ImageAttachment) msg.getAttachment();
            if (imageAttachment == null) {
                return null;
            }

            View view = View.inflate(container.getContext(), R.layout.view_image_viewer, null);
            PhotoView imageView = view.findViewById(R.id.image_photo_view);

            // Prefers the original at its current path, then at its save path; either one shows at
            // once with no progress widgets.
            if (!TextUtils.isEmpty(imageAttachment.getPath()) && new File(imageAttachment.getPath()).exists()) {
                Glide.with(container)
                        .load(new File(imageAttachment.getPath()))
                        .apply(options).into(imageView);
            } else if (!TextUtils.isEmpty(imageAttachment.getPathForSave()) && new File(imageAttachment.getPathForSave()).exists()) {
                Glide.with(container)
                        .load(new File(imageAttachment.getPathForSave()))
                        .apply(options).into(imageView);
            } else {
                // No original on disk: the page is registered for download events and shows
                // progress while a thumbnail is displayed.
                messageStatusObserver.loadCache.put(msg.getUuid(), view);
                AppHelper.showView(view.findViewById(R.id.progress_bar));
                AppHelper.showView(view.findViewById(R.id.text_progress_value));
                // Thumbnail fallback order: local thumb path, then thumb save path, then the
                // remote thumbnail URL.
                if (!TextUtils.isEmpty(imageAttachment.getThumbPath()) && new File(imageAttachment.getThumbPath()).exists()) {
                    Glide.with(container)
                            .load(new File(imageAttachment.getThumbPath()))
                            .apply(options).into(imageView);
                } else if (!TextUtils.isEmpty(imageAttachment.getThumbPathForSave()) && new File(imageAttachment.getThumbPathForSave()).exists()) {
                    Glide.with(container)
                            .load(new File(imageAttachment.getThumbPathForSave()))
                            .apply(options).into(imageView);
                } else {
                    Glide.with(container)
                            .load(imageAttachment.getThumbUrl())
                            .apply(options).into(imageView);
                }
                // Starts the attachment download, passing false as the second argument. The
                // resulting status event lets MessageStatusObserver swap in the original.
                IMMessageHelper.getMessageService().downloadAttachment(msg, false);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        public IMMessage getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, which keeps pages aligned after messages are prepended at
            // index 0.
            return POSITION_NONE;
        }

        public void addImage(IMMessage item) {
            messageList.add(item);
        }

        public void addImage(int index, IMMessage item) {
            messageList.add(index, item);
        }

    }

}
