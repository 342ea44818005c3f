/*
 * Lists files for a picker in two ways: browsing one directory at a time (loadFile, folders before
 * files, with a row for the parent folder), or collecting matching files under fixed category
 * roots on a background thread (startScanFile, which walks the tree with loadFileOnly). Both paths
 * build rows through renderItem and pass entries through one FileExtensionFilter, whose fileType
 * and isListFolder decide what appears. The checked file paths live in a static list shared by
 * every instance, which the constructor, each new scan and clearSelectedFile empty. Tapping a file
 * row toggles it in that list up to AppConstant.FILE_PICKER_LIMIT, and tapping a folder row
 * reloads the list with that folder.
 */
package com.evbenia.oa.cloud.activity.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;
import com.evbenia.oa.cloud.component.recycler.adpater.RecyclerViewAdapter;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.Validate;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件列表适配器
 */
public final class FilePickerAdapter extends RecyclerViewAdapter {

    /**
     * Set by renderItem on anything that is not a regular file; binding and clicks branch on it.
     */
    private static final int FLAG_FOLDER = 0;

    /**
     * Only rows with this flag show a checkbox and description, and only they can be selected.
     */
    private static final int FLAG_FILE = 1;

    /**
     * 微信下载目录
     */
    public static final String CATEGORY_WECHAT = "wechat_path";

    /**
     * 钉钉下载目录
     */
    public static final String CATEGORY_DING = "ding_path";

    /**
     * QQ下载目录
     */
    public static final String CATEGORY_QQ = "qq_path";

    /**
     * OA下载目录
     */
    public static final String CATEGORY_OA = "oa_app_path";

    /**
     * 外部存储
     */
    public static final String CATEGORY_EXTERNAL_STORAGE = "external_storage";

    /**
     * SimpleDateFormat is not thread-safe, so renderItem locks on this shared instance because
     * both the scan thread and the UI thread format with it.
     */
    private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    static {
        // Times are rendered in the zone AppHelper supplies, not the zone the formatter was built
        // with.
        FILE_DATE_FORMAT.setTimeZone(AppHelper.getDefaultTimeZone());
    }

    /**
     * 文件筛选器
     */
    private static class FileExtensionFilter implements FilenameFilter {

        /**
         * The adapter builds its filter with true, so directories pass whatever fileType is set;
         * the recursive scan depends on this to reach subfolders.
         */
        boolean isListFolder;

        /**
         * Null or empty accepts any extension AppHelper.isAllowExtension allows. Set by
         * startScanFile and kept, so later folder browsing filters by the same type.
         */
        private String fileType;

        private FileExtensionFilter(boolean isListFolder) {
            this.isListFolder = isListFolder;
        }

        /**
         * Returns this so calls can be chained.
         */
        public FileExtensionFilter setListFolder(boolean listFolder) {
            isListFolder = listFolder;
            return this;
        }


        @Override
        public boolean accept(File dir, String name) {
            // Rebuilds the full path because listFiles passes the parent directory and the bare
            // name separately.
            File file = new File(dir.getAbsolutePath() + "/" + name);
            if (file.isDirectory() && isListFolder) {
                return true;
            } else if (!file.isFile()) {
                // Anything that is not a regular file is rejected, including directories when
                // isListFolder is false.
                return false;
            }

            String extension = AppHelper.getFileExtension(name);
            // A name without an extension, such as "README", is never listed.
            if (TextUtils.isEmpty(extension)) {

                return false;
            }

            // With no type set, a file passes only if its extension is in the allowed set;
            // otherwise it falls through to the final false.
            if (TextUtils.isEmpty(fileType)) {
                if (AppHelper.isAllowExtension(extension)) {
                    return true;
                }
            } else {
                // An unrecognised type such as "audio" is treated like an empty one and uses the
                // allowed set.
                boolean matched = false;
                if ("image".equals(fileType)) {
                    matched = AppHelper.isImageExtension(extension);
                } else if ("video".equals(fileType)) {
                    matched = AppHelper.isVideoExtension(extension);
                } else if ("office".equals(fileType)) {
                    matched = AppHelper.isOfficeExtension(extension);
                } else if (AppHelper.isAllowExtension(extension)) {
                    matched = true;
                }

                return matched;
            }

            return false;
        }
    }

    /**
     * One filter per adapter, read by both the browsing and the scanning code; its fileType is
     * written on the calling thread in startScanFile.
     */
    private FileExtensionFilter fileExtensionFilter;

    /**
     * 已选中的文件
     */
    private static final List<String> SELECTED_FILES;

    static {
        // Static, so the selection is shared by all adapters and outlives any one of them.
        SELECTED_FILES = new ArrayList<>();
    }


    /**
     * 遍历文件线程
     */
    private Thread scanFileThread = null;

    /**
     * 构造适配器
     *
     * @param recyclerView 绑定的RecyclerView
     */
    public FilePickerAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fileExtensionFilter = new FileExtensionFilter(true);
        // Creating another adapter also wipes the selection of any adapter still alive, since the
        // list is static.
        SELECTED_FILES.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the layout_* attributes on the item root are not applied.
        View view = View.inflate(mContext, R.layout.item_file_list, null);
        return new FilePickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        FilePickerViewHolder holder = (FilePickerViewHolder) viewHolder;
        BaseItem item = getItem(position);
        boolean isFile = item.getFlag() == FLAG_FILE;

        holder.imgCheckbox.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // The description follows the checkbox, so it shows only for files.
        holder.textDescription.setVisibility(holder.imgCheckbox.getVisibility());
        holder.textFolderName.setVisibility(isFile ? View.GONE : View.VISIBLE);
        holder.textFileName.setVisibility(isFile ? View.VISIBLE : View.GONE);

        // The position is stored so the click listener can refresh just this row.
        item.setPosition(position);

        if (isFile) {
            holder.textFileName.setText(item.getName());
            holder.imgCheckbox.setVisibility(View.VISIBLE);
            holder.imgCheckbox.setImageResource(item.isChecked() ? R.drawable.ic_checkbox_pressed : R.drawable.ic_checkbox_normal);
            holder.imgIcon.setImageResource(AppHelper.getFileIconResourceIdFromExtension(item.getType()));
            holder.textDescription.setText(item.getComment());
        } else {
            holder.textFolderName.setText(item.getName());
            holder.imgIcon.setImageResource(R.drawable.ic_folder);
        }

        // Holders are recycled, so the tag is rewritten on every bind while the click listener is
        // attached only once; the listener reads the bound item from this tag.
        holder.itemView.setTag(R.integer.tag_id_picker_file, item);
        if (!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(internalItemClickListener);
        }
    }

    /**
     * 根据目录加载文件
     *
     * @param rootPath 目标目录
     */
    private void loadFile(String rootPath) {
        // Runs on the caller's thread: the scan thread for the external storage category, the UI
        // thread for folder taps. It replaces the whole list.
        File file = new File(rootPath);
        clear();

        // A missing path or a plain file still notifies, so the old rows disappear and the list
        // shows empty.
        if (!file.exists() || !file.isDirectory()) {
            postNotifyDataSetChanged();
            return;
        }

        // 添加返回上一级选项
        if (!AppConstant.EXTERNAL_STORAGE_ROOT.equals(file.getAbsolutePath())) {
            // renderItem makes the parent a folder row whose content is the parent path, so
            // tapping it moves up a level; at the storage root no such row is added.
            addItem(renderItem(null, file.getParentFile()).setName("上一级目录"));
        }

        File[] files = file.listFiles(fileExtensionFilter);
        // An empty or unreadable folder keeps only the parent row.
        if (Validate.isEmpty(files)) {
            postNotifyDataSetChanged();
            return;
        }

        List<BaseItem> folderList = new ArrayList<>();
        List<BaseItem> fileList = new ArrayList<>();

        for (File f : files) {
            BaseItem item = renderItem(null, f);
            if (f.isDirectory()) {
                folderList.add(item);
            } else if (f.isFile()) {
                fileList.add(item);
            }
        }

        // 目录排列在文件前面显示
        addItemList(folderList, true);
        addItemList(fileList, true);

        postNotifyDataSetChanged();
    }

    /**
     * 仅遍历目录加载文件
     *
     * @param path 目标目录
     */
    private void loadFileOnly(String path) {
        // Walks depth first without clearing the list or adding a parent row. At each level its
        // files are added before anything from its subfolders, so the result is a flat list of
        // matching files.
        File file = new File(path);

        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles(fileExtensionFilter);
        if (Validate.isEmpty(files)) {
            return;
        }

        List<File> folders = new ArrayList<>();

        for (File f : files) {
            // A newer scan interrupts this one, which then stops adding to the list.
            if (Thread.currentThread().isInterrupted()) {
                // The interrupt flag stays set, so each enclosing call also returns at its own
                // next check.
                return;
            }
            if (f.isDirectory()) {
                folders.add(f);
            } else if (f.isFile()) {
                addItem(renderItem(null, f), true);
            }
        }

        if (!folders.isEmpty()) {
            for (File f : folders) {
                // Recursion depth equals folder nesting depth.
                loadFileOnly(f.getAbsolutePath());
            }
        }
    }

    /**
     * 开始遍历指定文件类型
     *
     * @param category 文件目录(常量:CATEGORY_*)
     * @param fileType 文件类型，支持image、video、office
     */
    public void startScanFile(String category, String fileType) {
        // interrupt only sets a flag; the old thread stops at loadFileOnly's next check, while
        // loadFile does not check it.
        if (scanFileThread != null) {
            if (!scanFileThread.isInterrupted()) {
                scanFileThread.interrupt();
            }
            scanFileThread = null;
        }

        // A new scan drops the previous selection and list before choosing roots. The list is
        // cleared after the additions the previous scan has already handed to the UI thread.
        SELECTED_FILES.clear();

        // Posted to the UI thread, which owns the adapter's list.
        AppHelper.post(() -> clear(true));

        // Written before the thread starts, so the new thread sees this type.
        fileExtensionFilter.fileType = fileType;

        final List<String> pathList = new ArrayList<>();
        if (CATEGORY_EXTERNAL_STORAGE.equals(category)) {
            // External storage is browsed one level at a time instead of being scanned
            // recursively.
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT);
        } else if (CATEGORY_OA.equals(category)) {
            // OA app目录
            pathList.add(mContext.getFilesDir().getParentFile().getAbsolutePath());
        } else if (CATEGORY_WECHAT.equals(category)) {
            // WECHAT目录
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT + "/tencent/MicroMsg/Download");
            // The WeChat category covers two folders.
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT + "/tencent/MicroMsg/WeiXin");
        } else if (CATEGORY_DING.equals(category)) {
            // DING目录
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT + "/tencent/MicroMsg/WeiXin");
            // The DING category also scans the WeChat WeiXin folder.
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT + "/DingTalk");
        } else if (CATEGORY_QQ.equals(category)) {
            // QQ目录
            pathList.add(AppConstant.EXTERNAL_STORAGE_ROOT + "/tencent/QQfile_recv");
        } else {
            // An unknown category returns after the list's clear has been posted, leaving it
            // empty.
            return;
        }

        scanFileThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Each known category adds at least one path before the thread is created, so this
                // check does not return for them.
                if (Validate.isEmpty(pathList)) {
                    return;
                }

                // No progress dialog is shown here; the root is listed as a browsable folder.
                if (CATEGORY_EXTERNAL_STORAGE.equals(category)) {
                    loadFile(pathList.get(0));
                } else {

                    // The dialog is opened and closed through posts to the UI thread. loadFileOnly
                    // returns normally when interrupted, so the close still runs.
                    AppHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showProgressDialog(mContext, "文件搜索中，请稍候...", true);
                        }
                    });

                    for (String path : pathList) {
                        loadFileOnly(path);
                    }

                    AppHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.closeProgressDialog();
                        }
                    });
                }

                // Clearing the reference lets the next startScanFile skip stopping a thread that
                // has finished. It is cleared on the UI thread, and only while it still points at
                // this thread, so a newer scan keeps its own.
                final Thread worker = Thread.currentThread();
                AppHelper.post(() -> {
                    if (scanFileThread == worker) {
                        scanFileThread = null;
                    }
                });
            }
        });

        // Started only after the field is assigned, so the cleanup post compares against this
        // thread.
        scanFileThread.start();
    }

    /**
     * 文件转化Item
     *
     * @param item 要转化的Item
     * @param file 文件
     * @return 转化完成的Item
     */
    private BaseItem renderItem(BaseItem item, File file) {
        // With a null item a fresh one is created. Every item gets its name, its absolute path as
        // content, and its File as tag.
        if (item == null) {
            item = new BaseItem();
        }
        String absPath = file.getAbsolutePath();
        item.setName(file.getName())
                .setContent(absPath)
                .setTag(file);

        // The checked state comes from the static selection, so a file stays ticked after
        // navigating away or rescanning. The comment reads as the date, two spaces, then the
        // formatted size.
        if (file.isFile()) {
            long len = file.length();
            String date;
            // The shared formatter is used by the scan thread and the UI thread, one at a time.
            synchronized (FILE_DATE_FORMAT) {
                date = FILE_DATE_FORMAT.format(new Date(file.lastModified()));
            }
            item.setFlag(FLAG_FILE)
                    .setChecked(SELECTED_FILES.contains(absPath))
                    .setSize(len)
                    .setType(AppHelper.getFileExtension(absPath))
                    .setComment(date + "  " + AppHelper.formatFileSize(len));
        } else {
            // Anything that is not a regular file, directories included, becomes a folder row.
            item.setFlag(FLAG_FOLDER);
        }

        return item;
    }

    /**
     * Optional; called after each tap, except a tap that the limit turns away.
     */
    private OnItemClickListener onItemClickListener;

    private View.OnClickListener internalItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseItem item = (BaseItem) v.getTag(R.integer.tag_id_picker_file);

            // A folder tap rebuilds the list synchronously on the UI thread.
            if (item.getFlag() == FLAG_FOLDER) {
                loadFile(item.getContent());
            } else {
                // The limit blocks only new checks; unchecking always goes through. With the limit
                // reached, tapping an unchecked file shows a toast and returns before the listener
                // is called.
                if (!item.isChecked() && SELECTED_FILES.size() >= AppConstant.FILE_PICKER_LIMIT) {
                    ToastHelper.showToast(mContext, R.string.picker_selected_overflow);
                    return;
                }

                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    // The contains check keeps each path in the list at most once.
                    if (!SELECTED_FILES.contains(item.getContent())) {
                        SELECTED_FILES.add(item.getContent());
                    }
                } else {
                    SELECTED_FILES.remove(item.getContent());
                }

                postNotifyItemChanged(item.getPosition());
            }

            if (onItemClickListener != null) {
                // The listener receives the live static list, not a copy.
                onItemClickListener.onClick((File) item.getTag(), item, SELECTED_FILES);
            }
        }
    };


    public FilePickerAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 获取已选中的文件
     *
     * @return 选中的文件列表
     */
    public List<String> getSelectedFiles() {
        // Live static list: later scans, new adapters or clearSelectedFile empty it under the
        // caller.
        return SELECTED_FILES;
    }

    /**
     * 清除已选文件
     */
    public void clearSelectedFile() {
        // Only rows currently loaded are unticked; rows built later read the cleared list in
        // renderItem and come out unchecked.
        for (BaseItem item : mItemList) {
            item.setChecked(false);
        }

        SELECTED_FILES.clear();
        postNotifyDataSetChanged();
    }

    /**
     * 列表Item点击事件监听器
     *
     * @see BaseItem#getTag() BaseItem的Tag属性为当前文件
     * @see BaseItem#getFlag() 文件标记为FLAG_FILE(1)为文件
     */
    public interface OnItemClickListener {

        /**
         * Item点击事件回调方法
         *
         * @param file          点击的文件或文件夹
         * @param item          该Item
         * @param selectedFiles 已选的文件
         */
        void onClick(File file, BaseItem item, List<String> selectedFiles);
    }

    /**
     * 文件列表Item ViewHolder
     *
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    private static final class FilePickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon;
        private ImageView imgCheckbox;
        private TextView textFileName;
        private TextView textFolderName;
        private TextView textDescription;

        /**
         * Looks up every child view once per holder, so binding does not search the view tree.
         */
        public FilePickerViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCheckbox = itemView.findViewById(R.id.icon_checkbox);
            imgIcon = itemView.findViewById(R.id.icon_file);
            textFileName = itemView.findViewById(R.id.text_file_name); // 文件名
            textFolderName = itemView.findViewById(R.id.text_folder_name); // 子目录名
            textDescription = itemView.findViewById(R.id.text_file_description); // 文件描述
        }
    }
}
