/*
 * Shows a folder as an Android list dialog and reports the picked file or folder to registered
 * listeners. changeDirectory fills items with a parent entry plus the readable names that pass the
 * filter. createDialog builds the dialog from items: picking a folder rebuilds items and opens a
 * new dialog for it, while picking a file notifies each FileListener. currentDir and items are
 * shared by these steps, so changeDirectory must run before a dialog is built.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileChooser
{
	public static interface FileListener
	{
		void onFileChosen(final File chosenFile);
	}
	
	public static interface DirectoryListener
	{
		void onDirectoryChosen(final File chosenDirectory);
	}
	
	/**
	 * Falls back to the external storage root when the given folder does not exist, then lists it
	 * so show can be called right away.
	 */
	public FileChooser(final Activity activity, File folder)
	{
		
		this.activity = activity;
		
		if (!folder.exists())
		{
			folder = Environment.getExternalStorageDirectory();
		}
			
		
		changeDirectory(folder);
		
		
	}
	
	// "<--" is the list entry for the parent directory
	private File resolveFile(final String filename)
	{
		return filename.equals("<--") ?
			
			currentDir.getParentFile() :
			
			new File(currentDir, filename);
	}
	
	private void notifyFileListeners(final File chosenFile)
	{
		fileListeners.forEachItem(new CallbackList.ItemCallback<FileListener>(){
			public void accept(FileListener item)
			{
				item.onFileChosen(chosenFile);
			}
		});
	}
	
	private void notifyDirectoryListeners(final File chosenDirectory)
	{
		directoryListeners.forEachItem(new CallbackList.ItemCallback<DirectoryListener>(){
			public void accept(DirectoryListener item)
			{
				item.onDirectoryChosen(chosenDirectory);
			}
		});
	}
	
	private void changeDirectory(final File newDir)
	{
		currentDir = newDir;
		
		List<String> itemsList = new ArrayList<String>();
		
		if (newDir.exists())
		{
			// The parent entry is added only when a parent exists, so resolving it in resolveFile
			// yields a folder.
			if (newDir.getParentFile() != null) itemsList.add("<--");
			
			String[] filteredItems = newDir.list(new FilenameFilter(){
				public boolean accept(File dir, String filename)
				{
					File file = new File(dir, filename);
					
					boolean extensionTest = false;
					boolean directoryTest = false;
					
					// Unreadable entries are hidden in both modes.
					if (!file.canRead()) return false;
					
					// In directory mode only folders pass. Otherwise folders pass so the user can
					// walk into them, and files pass when their lower-cased name ends with
					// extensionFilter, or all files pass when it is null; with ".pdf", for
					// example, "Plan.PDF" passes.
					if (directoryMode)
					{
						directoryTest = file.isDirectory();
					}
					
					else
					{
						extensionTest = extensionFilter != null ?
							
							filename.toLowerCase().endsWith(extensionFilter) :
							true;
						
						directoryTest = file.isDirectory();
					}
					
					return extensionTest || directoryTest;
					
				}
			});
			// A folder that cannot be listed gives null and shows only the parent entry.
			if (filteredItems != null) for (String i : filteredItems) itemsList.add(i);
		}
			
		
		
		// When newDir does not exist, items ends up empty while currentDir still points at it.
		items = itemsList.toArray(new String[0]);
	}
	
	public Dialog createDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentDir.getPath());
		
		if (directoryMode)
		{
			builder.setPositiveButton("Select folder", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					notifyDirectoryListeners(currentDir);
				}
			});
		}
		
		builder.setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item)
			{
				final String filename = items[item];
				final File file = resolveFile(filename);
				
				// Choosing a folder closes this dialog and builds a fresh one, because a dialog's
				// item list is fixed when its builder is built.
				if (file.isDirectory())
				{
					changeDirectory(file);
					dialog.cancel();
					dialog.dismiss();
					show();
				}
				else
				{
					notifyFileListeners(file);
				}
					
					
				
			}
		});
		
		// builder.show() creates and displays the dialog before returning it.
		return builder.show();
		
	}
	public void show()
	{
		
		createDialog().show();
		
	}
	
	public void addFileListener(final FileListener listener)
	{
		fileListeners.add(listener);
	}
	
	
	
	private final String tag = getClass().getName();
	private final Activity activity;
	
	private String[] items;
	
	/**
	 * While extensionFilter is null and directoryMode is false, every readable entry is listed and
	 * no select-folder button is added.
	 */
	private String extensionFilter;
	
	/**
	 * Listeners are called through forEachItem when a file or folder is chosen.
	 */
	private CallbackList<FileListener> fileListeners = new CallbackList<FileListener>();
	private CallbackList<DirectoryListener> directoryListeners = new CallbackList<DirectoryListener>();
	
	private File currentDir;
	private boolean directoryMode;
	
	
}
