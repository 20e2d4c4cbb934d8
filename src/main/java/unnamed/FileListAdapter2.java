/*
 * Binds a list of File objects to a RecyclerView in one of four row layouts and turns taps on rows
 * and their action buttons into file operations. Normal rows come in list or grid form and
 * multi-select rows add a selection overlay; getItemViewType reports the current form, which
 * drives both holder creation and icon choice. Slow work (unzip, zip, delete, copy and move) runs
 * on ExecutorHolder.executor and posts the progress dialog, the toast and the refresh back through
 * the shared handler. Dialogs are built once in the constructor with this adapter as their
 * listener, and callbacks shared by two dialogs tell them apart by reference. Navigation goes
 * through fields of FileListActivity followed by a direct call to its onResume.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.tools.filexplorer.greenfile.ExecutorHolder;
import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.activity.FileListActivity;
import com.tools.filexplorer.greenfile.activity.TransferManagerActivity;
import com.tools.filexplorer.greenfile.db.DocFileContentProvider;
import com.tools.filexplorer.greenfile.db.FileTypes;
import com.tools.filexplorer.greenfile.db.RecentFileUris;
import com.tools.filexplorer.greenfile.service.FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener, View.OnTouchListener, FileChooserDialog.OnFileSelectedListener,
		DeleteDialog.OnDeleteListener, RenameDialog.OnRenameListener, UnzipCompleteDialog.OnUnzipListener, PasswordDialog.OnPasswordListener {
	FileService fileService;
	/**
	 * files is the backing list, stored by reference from the constructor and indexed by row
	 * position; selectedFiles holds the multi-select choices and is matched with List.contains,
	 * which compares File paths.
	 */
	public List<File> files, selectedFiles = new ArrayList<File>();
	/**
	 * 0 selects the list layout and 1 the grid, as onCreateViewHolder maps them; multi-select
	 * shifts the reported type by -5.
	 */
	public int viewType;
	FileListActivity activity;
	RenameDialog renameDialog;
	DeleteDialog deleteDialog;
	/**
	 * Both choosers report to onFileSelected, which treats a pick from moveDialog as a move and
	 * any other pick as a copy.
	 */
	FileChooserDialog moveDialog, copyDialog;
	FileDetailDialog detailDialog;
	WaitDialog progressDialog;
	/**
	 * openDirDialog follows an unzip and offers its folder; zipDirDialog follows a zip and leads
	 * to list type 5; onUnzipConfirmed tells them apart by reference.
	 */
	UnzipCompleteDialog openDirDialog, zipDirDialog;
	/**
	 * Both share onPasswordEntered, which picks add or remove by comparing the dialog reference.
	 */
	PasswordDialog addPrivateDialog, removePrivateDialog;
	/**
	 * The space panel last opened by a more button, kept so that opening another one or touching a
	 * row hides it.
	 */
	View openMoreView;
	/**
	 * The no-argument Handler is bound to the looper of the thread that first loads this class.
	 * Background work posts every dialog, toast, list change and notify call through it.
	 */
	static Handler handler = new Handler();

	public FileListAdapter2(FileListActivity activity, List<File> files) {
		this.activity = activity;
		this.files = files;
		// A stored -1 is treated as unset: it falls back to 0, the list layout, and is written
		// back so later reads find a real value.
		viewType = PrefUtil.getInt(activity, "view_show_type");
		if (viewType == -1) {
			viewType = 0;
			PrefUtil.putInt(activity, "view_show_type", viewType);
		}

		deleteDialog = new DeleteDialog(activity, this);
		String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Both choosers start at the external storage root; only their titles differ.
		moveDialog = new FileChooserDialog(activity, externalPath, activity.getString(R.string.move_file_to), this);
		copyDialog = new FileChooserDialog(activity, externalPath, activity.getString(R.string.copy_file_to), this);
		progressDialog = new WaitDialog(activity);
		renameDialog = new RenameDialog(activity, this);
		detailDialog = new FileDetailDialog(activity);

		openDirDialog = new UnzipCompleteDialog(activity, this, false);
		zipDirDialog = new UnzipCompleteDialog(activity, this, true);

		addPrivateDialog = new PasswordDialog(activity, this);
		removePrivateDialog = new PasswordDialog(activity, this);
	}

	public void setFileService(FileService fileService) {
		this.fileService = fileService;
	}

	/**
	 * Every row reports the same type, so existing rows keep their holders until the adapter is
	 * notified after viewType or multiSelectMode changes. In multi-select, list 0 becomes -5 and
	 * grid 1 becomes -4, the two cases onCreateViewHolder maps to selection holders.
	 */
	@Override
	public int getItemViewType(int position) {
		if (activity.multiSelectMode)
			return viewType - 5;

		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Types 0 and 1 build the plain list and grid rows, -5 and -4 their multi-select forms.
		switch (i) {
			case 0: {
				return new ListHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item, viewGroup, false));
			}
			case 1: {
				return new GridHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_grid, viewGroup, false));
			}

			//Selection mode
			case -5: {
				return new ListSelectHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_mulit, viewGroup, false));
			}
			case -4: {
				return new GridSelectHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_grid_mulit, viewGroup, false));
			}
			default:
				return null;
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		File file = files.get(i);
		// A null entry is skipped, so its holder is not rebound.
		if (file == null)
			return;

		int viewType = getItemViewType(i);
		// The icon depends on the file's category and on the row form: list forms (0, -5) get the
		// mini drawable, grid forms (1, -4) the larger one. Categories are tried in order (folder,
		// audio, video, image, document, .apk, archive, then unknown), so a name matching several
		// lists takes the first.
		int iconResource = -1;
		if (file.isDirectory()) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.floder_file_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.floder_file_view_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), FileTypes.AUDIO_EXTENSIONS)) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.audio_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.audio_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), FileTypes.VIDEO_EXTENSIONS)) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.vedio_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.vedio_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.image_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.image_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), FileTypes.DOCUMENT_EXTENSIONS)) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.doc_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.doc_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), ".apk")) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.apk_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.apk_icon;
					break;
				}
			}
		} else if (FileUtils.matchesType(file.getName(), FileTypes.ARCHIVE_EXTENSIONS)) {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.zip_mini_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.zip_icon;
					break;
				}
			}
		} else {
			switch (viewType) {
				case 0:
				case -5: {
					iconResource = R.drawable.unknow_file_icon;
					break;
				}
				case 1:
				case -4: {
					iconResource = R.drawable.unknow_file_view_icon;
					break;
				}
			}
		}

		// List rows are recycled, so every toggled view is reset here: both action panels start
		// hidden and each button's visibility is set again for this file.
		if (viewHolder instanceof ListHolder) {
			final ListHolder holder = (ListHolder) viewHolder;
			holder.moreDeal.setVisibility(View.GONE);
			holder.space.setVisibility(View.GONE);
			// Only an exact, case-sensitive .zip suffix offers unzip; any other name, such as
			// notes.txt or data.ZIP, offers zip instead.
			if (file.getName().endsWith(".zip")) {
				holder.unzip.setVisibility(View.VISIBLE);
				holder.zip.setVisibility(View.GONE);
			} else {
				holder.unzip.setVisibility(View.GONE);
				holder.zip.setVisibility(View.VISIBLE);
			}
			// list type 7 lists private files, so offer removal instead of adding
			if (activity.listType == 7) {
				holder.removePrivate.setVisibility(View.VISIBLE);
				holder.addPrivate.setVisibility(View.GONE);
			} else {
				holder.removePrivate.setVisibility(View.GONE);
				holder.addPrivate.setVisibility(View.VISIBLE);
			}
			holder.transfer.setVisibility(View.VISIBLE);
			// Folders lose the private and transfer actions whatever the list type, because this
			// runs after the branches above.
			if (file.isDirectory()) {
				holder.removePrivate.setVisibility(View.GONE);
				holder.addPrivate.setVisibility(View.GONE);
				holder.transfer.setVisibility(View.GONE);
			}

			holder.fileName.setText(file.getName());
			holder.fileModifySize.setText(FileUtils.getModifySizeText(file));

			// file_more carries two tags: the row position under R.id.params, used to scroll to
			// the row when it expands, and the moreDeal panel as its plain tag, which onClick
			// toggles.
			holder.fileMore.setTag(R.id.params, i);
			holder.fileMore.setTag(holder.moreDeal);
			holder.fileMore.setActivated(false);
			holder.fileMore.setOnClickListener(this);

			// Each action button carries the File as its tag; onClick reads it back and picks the
			// action by view id.
			holder.fileView.setTag(file);
			holder.fileView.setOnClickListener(this);

			holder.move.setTag(file);
			holder.move.setOnClickListener(this);
			holder.copy.setTag(file);
			holder.copy.setOnClickListener(this);
			holder.delete.setTag(file);
			holder.delete.setOnClickListener(this);
			holder.transfer.setTag(file);
			holder.transfer.setOnClickListener(this);
			holder.share.setTag(file);
			holder.share.setOnClickListener(this);

			// The more button carries the space panel instead of a file, and onClick records it in
			// openMoreView.
			holder.more.setTag(holder.space);
			holder.more.setOnClickListener(this);

			holder.rename.setTag(file);
			holder.rename.setOnClickListener(this);
			holder.zip.setTag(file);
			holder.zip.setOnClickListener(this);
			holder.detail.setTag(file);
			holder.detail.setOnClickListener(this);
			holder.unzip.setTag(file);
			holder.unzip.setOnClickListener(this);

			holder.addPrivate.setTag(file);
			holder.addPrivate.setOnClickListener(this);
			holder.removePrivate.setTag(file);
			holder.removePrivate.setOnClickListener(this);

			// These views share one touch listener that hides any open space panel on every touch;
			// it returns false, so the click that follows still fires.
			holder.itemView.setOnTouchListener(this);
			holder.fileView.setOnTouchListener(this);
			holder.move.setOnTouchListener(this);
			holder.copy.setOnTouchListener(this);
			holder.delete.setOnTouchListener(this);
			holder.share.setOnTouchListener(this);
			holder.more.setOnTouchListener(this);
			holder.addPrivate.setOnTouchListener(this);
			holder.removePrivate.setOnTouchListener(this);

			if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
				ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.fileImage);
			} else {
				holder.fileImage.setImageResource(iconResource);
			}
		} else if (viewHolder instanceof GridHolder) {
			final GridHolder holder = (GridHolder) viewHolder;
			holder.fileName.setText(file.getName());

			holder.fileView.setTag(file);
			holder.fileView.setOnClickListener(this);

			if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
				ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.fileImage);
			} else {
				holder.fileImage.setImageResource(iconResource);
			}
		} else if (viewHolder instanceof ListSelectHolder) {
			final ListSelectHolder holder = (ListSelectHolder) viewHolder;
			holder.fileName.setText(file.getName());
			holder.fileModifySize.setText(FileUtils.getModifySizeText(file));

			// The selection overlay is stored on the row under R.id.params so a tap can flip it
			// without a rebind; its activated state mirrors membership in selectedFiles.
			holder.fileView.setTag(R.id.params, holder.active);
			holder.fileView.setTag(file);
			holder.fileView.setOnClickListener(this);

			if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
				ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.fileImage);
			} else {
				holder.fileImage.setImageResource(iconResource);
			}
			holder.active.setActivated(selectedFiles.contains(file));
		} else if (viewHolder instanceof GridSelectHolder) {
			final GridSelectHolder holder = (GridSelectHolder) viewHolder;
			holder.fileName.setText(file.getName());

			holder.fileView.setTag(R.id.params, holder.active);
			holder.fileView.setTag(file);
			holder.fileView.setOnClickListener(this);

			if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
				ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), holder.fileImage);
			} else {
				holder.fileImage.setImageResource(iconResource);
			}
			holder.active.setActivated(selectedFiles.contains(file));
		}

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return files == null ? 0 : files.size();
	}

	/**
	 * Holds the views of a plain list row, including the two expandable action panels, moreDeal
	 * and space, and the buttons inside them.
	 */
	class ListHolder extends RecyclerView.ViewHolder {
		View fileView;
		ImageView fileImage;
		TextView fileName;
		TextView fileModifySize;
		ImageView fileMore;
		View moreDeal;
		View move;
		View copy;
		View delete;
		View transfer;
		View addPrivate;
		View removePrivate;
		View share;
		View more;
		View space;
		View rename;
		View zip;
		View detail;
		View unzip;

		public ListHolder(View itemView) {
			super(itemView);
			fileView = itemView.findViewById(R.id.file);
			fileImage = itemView.findViewById(R.id.file_image);
			fileName = itemView.findViewById(R.id.file_name);
			fileModifySize = itemView.findViewById(R.id.file_modify_size);
			fileMore = itemView.findViewById(R.id.file_more);
			moreDeal = itemView.findViewById(R.id.more_deal);
			move = itemView.findViewById(R.id.move);
			copy = itemView.findViewById(R.id.copy);
			delete = itemView.findViewById(R.id.delete);
			transfer = itemView.findViewById(R.id.transfer);
			addPrivate = itemView.findViewById(R.id.add_private);
			removePrivate = itemView.findViewById(R.id.remove_private);
			share = itemView.findViewById(R.id.share);
			more = itemView.findViewById(R.id.more);
			space = itemView.findViewById(R.id.space);
			rename = itemView.findViewById(R.id.rename);
			zip = itemView.findViewById(R.id.zip);
			detail = itemView.findViewById(R.id.detail);
			unzip = itemView.findViewById(R.id.unzip);
		}
	}

	class GridHolder extends RecyclerView.ViewHolder {
		View fileView;
		ImageView fileImage;
		TextView fileName;

		public GridHolder(View itemView) {
			super(itemView);
			fileView = itemView.findViewById(R.id.file);
			fileImage = itemView.findViewById(R.id.file_image);
			fileName = itemView.findViewById(R.id.file_name);
		}
	}

	class ListSelectHolder extends RecyclerView.ViewHolder {
		View fileView;
		ImageView fileImage;
		TextView fileName;
		TextView fileModifySize;
		View active;

		public ListSelectHolder(View itemView) {
			super(itemView);
			fileView = itemView.findViewById(R.id.file);
			fileImage = itemView.findViewById(R.id.file_image);
			fileName = itemView.findViewById(R.id.file_name);
			fileModifySize = itemView.findViewById(R.id.file_modify_size);
			active = itemView.findViewById(R.id.active);
		}
	}

	class GridSelectHolder extends RecyclerView.ViewHolder {
		View fileView;
		ImageView fileImage;
		TextView fileName;
		View active;

		public GridSelectHolder(View itemView) {
			super(itemView);
			fileView = itemView.findViewById(R.id.file);
			fileImage = itemView.findViewById(R.id.file_image);
			fileName = itemView.findViewById(R.id.file_name);
			active = itemView.findViewById(R.id.active);
		}
	}

	/**
	 * Dispatches by the clicked view's id. Actions that open a dialog first check that it is not
	 * already showing, so a repeated tap does not show it twice.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.unzip: {
				// Calling onTouch with nulls only hides any open space panel; onTouch reads
				// neither argument.
				onTouch(null, null);
				final File zipFile = (File) v.getTag();
				ExecutorHolder.executor.execute(new Runnable() {
					@Override
					public void run() {
						// The show and the later finish steps are posted to the same handler in
						// this order, so the progress dialog is shown before it is dismissed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && !progressDialog.isShowing()) {
									progressDialog.show();
								}
							}
						});

						final List<String> paths = ArchiveUtil.unzip(zipFile);

						if (paths != null) {
							// Directories among the returned paths are skipped; each regular file
							// has its record removed and then added again.
							for (String string : paths) {
								File file = new File(string);
								if (file.isFile()) {
									FileUtils.removeRecord(activity, file);
									FileUtils.addRecord(activity, file);
								}
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (openDirDialog != null && !openDirDialog.isShowing()) {
									// The parent of the first extracted path stands for the
									// destination. For example, a first path /sdcard/a/x.txt gives
									// /sdcard/a, which is offered only if currentPath differs;
									// nothing is offered when the list is null or empty.
									if (paths != null && !paths.isEmpty()) {
										File file = new File(paths.get(0));
										file = file.getParentFile();
										if (!file.getAbsolutePath().equals(activity.currentPath)) {
											openDirDialog.setFile(file);
											openDirDialog.show();
										}
									}
								}

								// The toast, the dismissal and onResume run whether or not the
								// unzip produced any paths.
								FileUtils.showToast(activity, activity.getString(R.string.finish));
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								activity.onResume();
							}
						});
					}
				});
				break;
			}
			case R.id.file: {
				File file = (File) v.getTag();
				// In multi-select a tap only toggles the file in selectedFiles and flips its
				// overlay; nothing is opened.
				if (activity.multiSelectMode) {
					View coverView = (View) v.getTag(R.id.params);
					if (selectedFiles.contains(file)) {
						selectedFiles.remove(file);
					} else {
						selectedFiles.add(file);
					}

					if (file != null && selectedFiles != null) {
						coverView.setActivated(selectedFiles.contains(file));
					}
					break;
				}

				if (file.isFile()) {
					try {
						// A failure to open is printed and swallowed, and the file is still
						// recorded as recent below.
						ArchiveUtil.openFile(activity, file);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Names with a leading dot, which includes files made private, are kept out of
					// the recent list. Deleting any row for the same path before inserting means a
					// reopened file carries its new time instead of gaining a second row.
					if (!file.getName().startsWith(".")) {
						activity.getContentResolver().delete(RecentFileUris.RECENT_URI, "_data=?", new String[] {file.getAbsolutePath()});
						ContentValues values = new ContentValues();
						values.put("_data", file.getAbsolutePath());
						values.put("_modifydate", System.currentTimeMillis());
						values.put("_type", 8);
						activity.getContentResolver().insert(RecentFileUris.RECENT_URI, values);
					}
				} else if (file.isDirectory()) {
					// Opening a folder clears any search and special mode, switches to list type 6
					// at that path and then calls the activity's onResume directly.
					activity.specialMode = false;
					activity.searchKeyword = null;
					activity.recursiveSearch = false;
					activity.listType = 6;
					activity.currentPath = file.getAbsolutePath();
					activity.onResume();
				}
				break;
			}
			case R.id.delete: {
				File file = (File) v.getTag();
				if (deleteDialog != null && !deleteDialog.isShowing()) {
					deleteDialog.setFiles(file);
					deleteDialog.show();
				}
				break;
			}
			case R.id.copy: {
				File file = (File) v.getTag();
				if (copyDialog != null && !copyDialog.isShowing()) {
					copyDialog.setSelectedFile(file);
					copyDialog.show();
				}
				break;
			}
			case R.id.move: {
				File file = (File) v.getTag();
				if (moveDialog != null && !moveDialog.isShowing()) {
					moveDialog.setSelectedFile(file);
					moveDialog.show();
				}
				break;
			}
			case R.id.rename: {
				onTouch(null, null);
				File file = (File) v.getTag();
				if (renameDialog != null && !renameDialog.isShowing()) {
					renameDialog.setFile(file);
					renameDialog.show();
				}
				break;
			}
			case R.id.detail: {
				onTouch(null, null);

				File file = (File) v.getTag();
				if (detailDialog != null && !detailDialog.isShowing()) {
					detailDialog.showDetails(file);
					detailDialog.show();
				}
				break;
			}
			case R.id.transfer: {
				File file = (File) v.getTag();
				Intent intent = new Intent(activity, TransferManagerActivity.class);
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(file.getAbsolutePath());
				intent.putExtra("bundle_params", arrayList);
				activity.startActivity(intent);
				break;
			}
			case R.id.share: {
				File file = (File) v.getTag();
				FileUtils.share(activity, file);
				break;
			}
			// Only the space panel last opened is tracked, and it is hidden before this one is
			// toggled.
			case R.id.more: {
				View footView = (View) v.getTag();
				if (openMoreView != null) {
					openMoreView.setVisibility(View.GONE);
				}

				openMoreView = footView;
				if (footView.getVisibility() == View.GONE) {
					footView.setVisibility(View.VISIBLE);
				} else {
					footView.setVisibility(View.GONE);
				}
				break;
			}
			// The position tag was stored at bind time; scrolling to it keeps the expanded row in
			// view.
			case R.id.file_more: {
				View footView = (View) v.getTag();
				int position = (Integer) v.getTag(R.id.params);
				if (footView.getVisibility() == View.GONE) {
					footView.setVisibility(View.VISIBLE);
					v.setActivated(true);
					activity.linearLayoutManager.scrollToPosition(position);
				} else {
					footView.setVisibility(View.GONE);
					v.setActivated(false);
				}
				break;
			}
			case R.id.zip: {
				onTouch(null, null);

				final File zipFile = (File) v.getTag();
				// Folders are refused before any work is queued; return ends onClick just as break
				// would.
				if (zipFile.isDirectory()) {
					FileUtils.showToast(activity, activity.getString(R.string.file_floder_not_support));
					return;
				}

				ExecutorHolder.executor.execute(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && !progressDialog.isShowing()) {
									progressDialog.show();
								}
							}
						});

						// The zip gets a one-element array. A null result skips the record and the
						// prompt, but the toast and refresh still run.
						final String zipPath = ArchiveUtil.zip(new File[] {zipFile});
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (zipPath != null) {
									ContentValues values = new ContentValues();
									values.put("_data", zipPath);
									values.put("_type", 5);
									activity.getContentResolver().insert(Uri.parse(DocFileContentProvider.DOC_CONTENT_URI), values);

									// No prompt is offered while list type 5 is already showing,
									// since confirming zipDirDialog switches to that type, nor
									// when the archive's folder is the current path.
									if (zipDirDialog != null && !zipDirDialog.isShowing() && activity.listType != 5) {
										File file = new File(zipPath).getParentFile();
										if (!file.getAbsolutePath().equals(activity.currentPath)) {
											zipDirDialog.setFile(file);
											zipDirDialog.show();
										}
									}
								}

								FileUtils.showToast(activity, activity.getString(R.string.finish));
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								activity.onResume();
							}
						});
					}
				});

				break;
			}
			case R.id.add_private: {
				Analytics.logEvent(activity, "clk_add_private");
				File file = (File) v.getTag();
				if (addPrivateDialog != null && !addPrivateDialog.isShowing()) {
					addPrivateDialog.setFile(file);
					addPrivateDialog.show();
				}
				break;
			}
			case R.id.remove_private: {
				File file = (File) v.getTag();
				if (removePrivateDialog != null && !removePrivateDialog.isShowing()) {
					removePrivateDialog.setFile(file);
					removePrivateDialog.show();
				}
				break;
			}
		}
	}

	/**
	 * Ignores both arguments, so onClick can call it with nulls. It hides the open space panel, if
	 * any, and returns false so the touch is not consumed and the view's own click handling
	 * proceeds.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (openMoreView != null && openMoreView.getVisibility() == View.VISIBLE) {
			openMoreView.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onDelete(final Dialog dialog, final File... deletedFiles) {
		ExecutorHolder.executor.execute(new Runnable() {
			@Override
			public void run() {
				// A null array ends the work before the progress dialog is shown.
				if (deletedFiles == null)
					return;

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				});

				// Each file is deleted and removed from the records. The adapter's list drops them
				// on the main thread, just before its one refresh. A file that could not be deleted
				// keeps its records and its row.
				for (final File deletedFile : deletedFiles) {
					FileUtils.delete(deletedFile);
					// exists() after the delete is the success test; the result of
					// FileUtils.delete is not read.
					if (!deletedFile.exists()) FileUtils.removeRecord(activity, deletedFile);
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						for (File deletedFile : deletedFiles) {
							if (!deletedFile.exists()) files.remove(deletedFile);
						}
						FileUtils.showToast(activity, activity.getString(R.string.finish));
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						notifyDataSetChanged();

					}
				});
			}
		});
	}

	@Override
	public void onFileSelected(final Dialog dialog, final String parent, final File file) {

		ExecutorHolder.executor.execute(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				});

				// A copy and a move both start as a copy to the chosen folder under the same name:
				// copying /sdcard/a/x.txt into /sdcard/b targets /sdcard/b/x.txt.
				final File newFile = new File(parent, file.getName());
				final boolean success = ArchiveUtil.copy(file, newFile);

				// Only a successful copy is recorded, and a failed copy also skips the move's
				// delete, so the source is not removed unless the copy succeeded.
				if (success) {
					FileUtils.addRecord(activity, newFile);
				}

				// moving also removes the source once the copy succeeded; a source that could not
				// be deleted keeps its record and its row
				if (success && dialog == moveDialog) {
					FileUtils.delete(file);
					if (!file.exists()) FileUtils.removeRecord(activity, file);
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The list changes here, on the main thread, just before the refresh. A
						// folder's listing gives no row to a copy in another folder.
						if (success && !activity.listsFolderOtherThan(parent)) {
							files.add(newFile);
						}
						if (success && dialog == moveDialog && !file.exists()) {
							files.remove(file);
						}
						FileUtils.showToast(activity, activity.getString(R.string.finish));
						notifyDataSetChanged();

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		});
	}

	/**
	 * Runs synchronously on the calling thread, and the new name is resolved against the file's
	 * current parent folder.
	 */
	@Override
	public void onRenamed(Dialog dialog, File file, String newName) {
		if (dialog == renameDialog) {
			File newFile = new File(file.getParentFile(), newName);
			String oldPath = file.getAbsolutePath(), newPath = newFile.getAbsolutePath();

			// An existing target name is refused, and then nothing is renamed or re-recorded. A
			// rename that fails also leaves the records as they are.
			if (!newFile.exists()) {
				if (!file.renameTo(newFile)) return;
				FileUtils.showToast(activity, activity.getString(R.string.finish));
				// The records follow the rename only after renameTo succeeded, and then the
				// activity's onResume is called directly.
				FileUtils.renameRecord(activity, oldPath, newPath);
				activity.onResume();
			} else {
				FileUtils.showToast(activity, activity.getString(R.string.rename_file_exists));
			}
		}
	}

	/**
	 * Both completion dialogs land here and clear any search. openDirDialog switches to list type
	 * 6 at the chosen folder; zipDirDialog switches to list type 5 in special mode with no current
	 * path, using the file only for the null check.
	 */
	@Override
	public void onUnzipConfirmed(Dialog dialog, File file) {
		if (file == null)
			return;

		activity.searchKeyword = null;
		activity.recursiveSearch = false;
		if (dialog == openDirDialog) {
			activity.specialMode = false;
			activity.currentPath = file.getAbsolutePath();
			activity.listType = 6;
		} else {
			activity.specialMode = true;
			activity.currentPath = null;
			activity.listType = 5;
		}

		activity.onResume();
	}

	@Override
	public void onPasswordEntered(Dialog dialog, String password, File file) {
		if (dialog == addPrivateDialog) {
			if (file == null || !file.exists())
				return;

			AccountManager accountManager = AccountManager.getInstance();
			// private files are hidden by a leading dot
			File newFile = new File(file.getParentFile(), "." + file.getName());

			// With no stored password any entry is accepted; otherwise the entry must match it.
			// For example, notes.txt becomes .notes.txt, is registered under the new path and
			// loses its record under the old one.
			if (accountManager.getPassword() != null && !password.equals(accountManager.getPassword())) {
				FileUtils.showToast(activity, R.string.pass_err);
			} else {
				// A failed rename changes nothing and shows no toast.
				if (file.renameTo(newFile)) {
					AccountManager.updatePrivateFile(newFile, password, false);
					FileUtils.removeRecord(activity, file);
					FileUtils.showToast(activity, R.string.finish);
					activity.onResume();
				}
			}

		} else if (dialog == removePrivateDialog) {
			if (file == null || !file.exists())
				return;

			// Removal needs a stored password equal to the entry; with none stored, equals(null)
			// is false and the error toast shows.
			if (password.equals(AccountManager.getInstance().getPassword())) {
				// substring(1) drops the first character, which for a file made private is the
				// added dot: .notes.txt becomes notes.txt. The account is updated with the dotted
				// path the file had before the rename, and a record is added under the new name.
				File newFile = new File(file.getParentFile(), file.getName().substring(1));
				if (file.renameTo(newFile)) {
					AccountManager.updatePrivateFile(file, password, true);
					FileUtils.addNamedRecord(activity, newFile.getName(), newFile.getAbsolutePath());
					FileUtils.showToast(activity, R.string.finish);
					activity.onResume();
				}
			} else {
				FileUtils.showToast(activity, R.string.pass_err);
			}
		}
	}
}
