package com.ralvavan.avecomics.dal.web;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFContentSorter;
import com.ralvavan.avecomics.dal.AFMemoryManager;
import com.ralvavan.avecomics.dal.AFPathConstants;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AFDownloadingRunnable implements Runnable {

	public interface AFDownloadRunnableListener {
		
		/**
		 * the download is initiating<br>
		 * this is the first call made in {@link AFDownloadingRunnable#run()}
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 */
		public void onDownloadStart(int id);
		
		/**
		 * notify the download progression, called when the progress grew by more than 10%
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 * @param progress
		 */
		public void onDownloadProgress(int id, float progress);
		
		/**
		 * when the download is done
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 * @param resultError 0 = no error, 1 = invalid download, 2 = sd card not accessible, 4 = other error, <br>
		 * 	5 = device has no more space
		 */
		public void onDownloadEnd(int id, int resultError);
		
		/**
		 * when zip extraction is initialized
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 */
		public void onExtractionStart(int id);
		
		/**
		 * notify the extraction progression, called when the progress grew by more than 10%
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 * @param progress
		 */
		public void onExtractionProgress(int id, float progress);
		
		/**
		 * when the zip extraction is done
		 * @param id a specific id for this download see
		 * 	{@link AFDownloadingRunnable#AFDownloadingRunnable(int, String, String, Context) the constructor}
		 * @param resultError 0 = no error, 3 = the zip stream couldn't be closed
		 */
		public void onExtractionEnd(int id, int resultError);
	}
	
	String _ToDownload = null;
	int _IdToDownload = -1;
	String _sessionId = null;
	String _aveName = null;
	Context _mContext = null;
	private AFDownloadingService.AveNotificationManager _notificationManager;
	private AFDownloadingService ownerService;
	
	private AFDownloadRunnableListener _mlistener;
	
	InputStream _is = null;
	int _ISSize = -1;
	String errorMessage = "";
	boolean isValid = true;
	Runnable onDownloaded;
	private String _destinationFilePath = "";
	private String _destinationDirectory = "Ave";
	

	/**
	 * the download is only valid with a session id, or for a preview
	 * @param toDownload the id of the ave to download
	 * @param aveName 
	 * @param sessionId
	 * @param context
	 */
	public AFDownloadingRunnable(int toDownload, String aveName, String sessionId, Context context) {
		_IdToDownload = toDownload;
		_sessionId = sessionId;
		_aveName = aveName;
		_mContext = context;
		
		if(_sessionId == null && !aveName.contains("preview"))
			isValid = false;
	}
	
	/**
	 * adds an interface to get notifyed of all download context
	 * @param listener
	 */
	public void setListener(AFDownloadRunnableListener listener){

		_mlistener = listener;
	}
	
	public void setNotificationManager(AFDownloadingService.AveNotificationManager nm){
		_notificationManager = nm;
		if(AFDownloadingService.serviceStarted)
			AFDownloadingService.setNotificationManager(nm);
	}
	
	/**
	 * starts the downloading in the service
	 * @return true if the download was queued, false if it isn't valid
	 */
	public boolean start(){
		if(isValid){
			if(!AFDownloadingService.serviceStarted){
				Log.i("downloadStart", "starting service");
				Intent svc = new Intent(_mContext, AFDownloadingService.class);
				((Activity)_mContext).startService(svc);
			}
			
			AFDownloadingService.setNotificationManager(_notificationManager);
			AFDownloadingService.addRunnable(this);
			return true;
		}
		else
			Log.e("", "download isn't valid ...  id : " + _ToDownload + ", ave : " + _aveName + " , token : " + (_sessionId == null ? "null" : "<hidden>"));
			if(_mlistener != null)
				_mlistener.onDownloadEnd(_IdToDownload,1);
		return false;
	}
	

	@Override
	public void run() {
		
		if(_mlistener != null)
			_mlistener.onDownloadStart(_IdToDownload);
		
		if(!getInputStreamToDownload()){
			Log.e("run downloadingThread","ERROR : " +
					"can't get Input string from source : " + _ToDownload +
					" aveID=[" + _IdToDownload  + "], sessionID = " + (_sessionId == null ? "null" : "<hidden>") + ", destination = " + _destinationDirectory);
			
			
			if(!_destinationDirectory.equals("cover")){
				if(_aveName != null){
					final String zaveName = _aveName.replace("/", "");
					if(_notificationManager != null && ownerService != null)
						((Activity)_mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ownerService.cancelNotification(zaveName);
							}
						});
				}
				else Log.e("AVE download", "an error occured: can't get ave name...");
			}		
		}
		else if(_is != null && _ISSize != -1)
			download();
		else if(_is != null && _destinationDirectory.equals("cover"))
			download();
	}
	
	/**
	 * prepare the {@link InputStream} to stream the data
	 * <br><br>
	 * @return true if a stream was opened (with a known size, except for covers), false otherwise or invalid source/token
	 */
	public boolean getInputStreamToDownload(){

		if(_ToDownload != null && !_ToDownload.equals("")){//using a full path and not an Id

			if(!_ToDownload.contains("&app_id=" + AFAppUtils.getAppIDForReleaseType())){
				if(_ToDownload.contains("?"))
					_ToDownload += "&app_id=" + AFAppUtils.getAppIDForReleaseType();
				else if(_ToDownload.endsWith(".php"))
					_ToDownload += "?app_id=" + AFAppUtils.getAppIDForReleaseType();
			}
			
			URL url = null ;
			try {
				url = new URL(_ToDownload);
			} catch (MalformedURLException e1) {
				Log.e("downloadingThread","malFormed url : " + _ToDownload );
				e1.printStackTrace();
				return false;
			}
			
			URLConnection conn;
			try {
				conn = url.openConnection();
				conn.setAllowUserInteraction(true);
				conn.setDoInput(true);
				conn.connect();
				_ISSize = conn.getContentLength();
				_is = conn.getInputStream();
			} catch (IOException e1) {
				Log.e("downloadingThread","IOException, url: " + url.toString());
				e1.printStackTrace();
				return false;
			}

			_aveName = _ToDownload.substring(_ToDownload.lastIndexOf("/")) ;
			if( _is != null && _ISSize != -1)
				return  true;
			else return false;
		}
		else if(_IdToDownload != -1 /*AVE*/ && _destinationDirectory.equalsIgnoreCase("Ave") &&_sessionId != null){
			Log.i("Download.getInputstream", "_IdToDownload = " + _IdToDownload);
	
			Dictionary<String, String> postDict = new Hashtable<String, String>();
			postDict.put("pattern","get_zave_temp");
			postDict.put("token",_sessionId);
			postDict.put("zave_id", ""+_IdToDownload);
	
			AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.service.example/androidFriend.php",
							false, "POST",  postDict);
	
			Log.e("downlaoding getZave", "http://friends.service.example/androidFriend.php?pattern=get_zave&token=<hidden>&zave_id="+_IdToDownload);	
			_ISSize = phpConect.getResInputStreamSize();
			_is = phpConect.getResInputStream();
			
			if( _is != null && _ISSize  != -1 )
				return true;
			return false;	
		}
		else if(_IdToDownload != -1 /*AVE*/ && _destinationDirectory.equalsIgnoreCase("Ave") && _sessionId == null){
			Log.i("Download.getInputstream", "_IdToDownload = " + _IdToDownload);
	
			Dictionary<String, String> postDict = new Hashtable<String, String>();
			postDict.put("pattern","get_zave_preview");
			postDict.put("zave_id", ""+_IdToDownload);
	
			AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.service.example/androidFriend.php",
							false, "POST",  postDict);
	
			_ISSize = phpConect.getResInputStreamSize();
			_is = phpConect.getResInputStream();
			
			if( _is != null && _ISSize  != -1 )
				return true;
			return false;	
		}
		else if(_IdToDownload != -1 /*Cover*/ && _destinationDirectory.equals("cover")){
	
			Dictionary<String, String> postDict = new Hashtable<String, String>();
			postDict.put("pattern","getMedia");
			postDict.put("token",_sessionId);
			postDict.put("parameters", ""+_IdToDownload);
	
			AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.service.example/androidFriend.php",
							false, "POST",  postDict);
	
			_ISSize = phpConect.getResInputStreamSize();
			_is = phpConect.getResInputStream();
			
			if( _is != null )
				return  true;
			return false;
		}
		return false;
	}
	
	/**
	 * used to download the ressource in the previous {@link InputStream} 
	 * <br><br>
	 * {@link #getInputStreamToDownload()} must be called before in order to get a {@link InputStream} to the ressource
	 * <br><br>
	 * this method also creates the directory in which the downloaded file is written
	 */
	public void download(){
		String tmpNote = "";
		if(_destinationDirectory.equalsIgnoreCase("Ave")) // aves are first written to a temporary file
				tmpNote = "_tmp";
		
		File aveDirFile = new File(AFPathConstants.PATH_WORKING_DIRECTORY + "/" + _destinationDirectory);
		File newFile = null ;
		
		try {

			DataInputStream dis = new DataInputStream(_is);

			long done = 0;//total downloaded bytes
			
			if(_destinationDirectory.equals("cover") && _IdToDownload != -1/*File is a picture ie = a cover*/)
				_destinationFilePath = aveDirFile.getAbsolutePath() + "/cover" + _IdToDownload;
			else if(_destinationDirectory.equals("cover") && _IdToDownload == -1/*File is a picture ie = a cover*/)
				_destinationFilePath = aveDirFile.getAbsolutePath() + "/" + _aveName;
			else if(_sessionId == null && _destinationDirectory.equalsIgnoreCase("Ave") && _IdToDownload != -1){
				_destinationFilePath = aveDirFile.getAbsolutePath() + "/preview" + _IdToDownload + tmpNote;
				if(_sessionId != null)
					_aveName = "ave" + _IdToDownload;
				else _aveName = "preview" + _IdToDownload;
			}
			else if(_destinationDirectory.equalsIgnoreCase("Ave") && _IdToDownload != -1/*File is not a picture ie = not a cover*/){
				_destinationFilePath = aveDirFile.getAbsolutePath() + "/"
							+ AFAccountManager.getInstance().getUserAccount().getEmail().replace("*-at*", "@") + "/ave" + _IdToDownload + tmpNote;
				if(_sessionId != null)
					_aveName = "ave" + _IdToDownload;
				else _aveName = "preview" + _IdToDownload;
			}
			else if(_aveName != null)
				_destinationFilePath = aveDirFile.getAbsolutePath() + "/" + _aveName + tmpNote;
			
			try {
				newFile = new File(_destinationFilePath);
				AFMemoryManager.createDirAtPath(_destinationFilePath.substring(0, _destinationFilePath.lastIndexOf("/")),"");
				if(!newFile.createNewFile()){
					Log.w("Downloading thread", "new file may allready exists, overwriting...");
					newFile.delete();
					if(!newFile.createNewFile()){
						Log.e("Downloading thread", "Can't create new file");
						return ;
					}
				}		
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream fos = new FileOutputStream(newFile,true);

			if(_ISSize != -1){// if the size of the file is known
				
				progress = 0;
				int oldProgress = 0;

				int total = 0;
				byte data[] = new byte[16 * 1024];
				BufferedOutputStream bufferOut = new BufferedOutputStream(fos, data.length);
				int count;
				while ((count = _is.read(data, 0, data.length)) != -1) {
					bufferOut.write(data, 0, count);
					done += count;
					total += count;
					progress = (int) ( ((float) total / _ISSize ) * 100 );
					if(progress - oldProgress > 10)
						if(!_destinationDirectory.equals("cover")){
							performProgress();
							oldProgress = progress;
						}
		        }
				bufferOut.flush();
				bufferOut.close();
				
				if(done != _ISSize && _ISSize != -1)
					Log.e("downloading", "file size doesn't match?  total = " + _ISSize + ", done = " + done);
			
				if(done == 10485760){// if the size is equal to 10 MB
					Log.e("downloading", " FILE SIZE  = 10485760   (10Mo) => operator limitation ?");
					((Activity)_mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(_mContext, "file size is 10M, does your phone operator limit your downloads ?", Toast.LENGTH_LONG).show();				
					}
				});
				}
			} 
			else { //if size is not known
				try {
					byte[] buf = inputStreamToByteArray(_is);

					fos.write(buf);
				} finally {
					fos.close();
				}
			}			
		} catch (Exception e) {
			Log.e("donwloading", " ERROR : " + e.toString());
			errorMessage = e.toString();
			AFDownloadingService.currentDownloadedComics.remove(_aveName);
			e.printStackTrace();

			if(e.toString().contains("/sdcard")){
				if(_mlistener != null)
					_mlistener.onDownloadEnd(_IdToDownload, 2);
				((Activity)_mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							AFMemoryManager.getInstance().sdCardAcces = false;			
					}
				});
				return;
			} else if(! e.toString().contains("No space left on device")){
				if(_mlistener != null)
					_mlistener.onDownloadEnd(_IdToDownload, 4);
				File folder = new File(_destinationFilePath);
				if (folder.exists())
					AFMemoryManager.deleteFolder(folder, false);
				
				if(_notificationManager != null){
					((Activity)_mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ownerService.cancelNotification(_aveName);				
						}
					});
				}
				return;
			}
			else {//no space left on device
				if(_mlistener != null)
					_mlistener.onDownloadEnd(_IdToDownload, 5);
				if(_notificationManager != null){
					((Activity)_mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ownerService.cancelNotification(_aveName);				
						}
					});
				}
				return;
			}

		} finally {
			if(_is != null) {
				try {
					_is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.e("downloadFinish", " download done (maybe with error)");
		if(onDownloaded == null)
			downloadDone(aveDirFile);
		else 
			onDownloaded.run();
	}
	
	private void downloadDone(File aveDirFile){
		if(_mlistener != null)
			_mlistener.onDownloadEnd(_IdToDownload, 0);
		if(_destinationDirectory.equalsIgnoreCase("Ave")){ //... then extract the current ave

			File result = new File(_destinationFilePath); 
			if(result.exists()){
				if(_ToDownload != null){
					Log.e("downloadFinish", " with _toDownload :" + _ToDownload);
					zaveDownloadFinish(_ToDownload.substring(_ToDownload.lastIndexOf("/")+1));
				}
				else if(_aveName != null){
					Log.e("downloadFinish", " with ave Name :" + _aveName);
					zaveDownloadFinish(_aveName);
				}
			}
			
		}else if(AFAccountManager.isLogged()) {//... then look for the purchased comics associated with this cover
			
			List<AFDBComicLight> purshasedComics = AFStoreDataManager.getInstance(_mContext).getAllComics("",
					null, -1, 
					AFAccountManager.getInstance().getUserAccount().getPurchasedComicsID(),
					true);
			
			if(_ToDownload != null && !_ToDownload.equals("")){
				String s = _ToDownload;
				String imgName = _ToDownload;
				String comicId = "";
				
				if(imgName.contains("/"))
					imgName = imgName.substring(_ToDownload.lastIndexOf("/") + 1); //turning "blabla/blo/1_107.png" into "1_107.png"
				
				if(imgName.contains("_"))
					comicId = imgName.substring(0, imgName.lastIndexOf("_")); //turning "1_107.png" into "1"
				
				Vector<AFDBComicLight> results = new Vector<AFDBComicLight>();
				
				for( int i = 0; i < purshasedComics.size(); i++){
					if(purshasedComics.get(i).getComicID().equals(comicId)){
						results.add(purshasedComics.get(i));
					}
				}
				
				if(results.size()==0)
					Log.w("downloading Cover", "can't find LibElement with imgePath: " + _ToDownload);
			}
			else 
				Log.e("", "old cover distribution method");
		}
	}
	
	private void zaveDownloadFinish(String zaveName) {
		AFContentSorter.getInstance().comicsByDowloadSaved = null ; // invalidate the cached sorting by download
		
		// managing unzipping: look for the temporary file in the user's and in the common ave directory
		String toUnzipfileName = "";
		boolean found = false;
		
		if(AFAccountManager.isLogged()) {
				toUnzipfileName = AFPathConstants.PATH_AVE_DIRECTORY + "/"
					+ AFAccountManager.getInstance().getUserAccount().getEmail().replace("*-at*", "@") + "/" + zaveName + "_tmp";
				if((new File(toUnzipfileName)).exists())
					found = true;
			
			if(!found) {
				toUnzipfileName = AFPathConstants.PATH_AVE_DIRECTORY + "/"
					+ AFAccountManager.getInstance().getUserAccount().getEmail().replace("*-at*", "@") + "/" + zaveName + ".zave_tmp";
				found = (new File(toUnzipfileName)).exists();
			}
		}
		
		if(!found) {
			toUnzipfileName = AFPathConstants.PATH_AVE_DIRECTORY + "/" + zaveName + ".zave_tmp";
			found = (new File(toUnzipfileName)).exists();
		}
		
		if(!found) {
			toUnzipfileName = AFPathConstants.PATH_AVE_DIRECTORY + "/" + zaveName + "_tmp";
			found = new File(toUnzipfileName).exists();
		}

		
		if(found) {
			boolean errorUnzip = false;
			
			// managing all the possible unzip exceptions
			try {
				unzip(toUnzipfileName, true);
			} catch (FileNotFoundException er) {
				errorUnzip = true;
				Log.e("MainLib : unzip", "file not found Exception occurred : " + er.toString());
				er.printStackTrace();
			} catch (IOException er) {
				errorUnzip = true;
				Log.e("MainLib : unzip", "IOException occurred");
				er.printStackTrace();
			} catch(Exception er) {
				errorUnzip = true;
				Log.e("MainLib : unzip", "Exception occurred : " + er.toString());
				er.printStackTrace();
			}

			if(errorUnzip){
				if(_notificationManager != null){
					((Activity)_mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ownerService.downloadEndNotification(_aveName);			
						}
					});
				}
				else AFDownloadingService.currentDownloadedComics.remove(_aveName);
			}
		} else {
			Log.e("MainLib : unzip", "Can't find downloaded temporary file : nothing to unzip!");
		}
	}

	int progress = 0;
	/**
	 * method used to perform change and give information about the downloading process
	 */
	public void performProgress() {
		if(_mlistener != null)
			_mlistener.onDownloadProgress(_IdToDownload, progress);
		if(_notificationManager != null)
		((Activity)_mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ownerService.setNotificationProgress(_aveName, progress , "<downloading>");				
			}
		});
	 }
	
	/**
	 * extract the download (.zip or .zave)
	 * 
	 * @param path
	 * @param deleteZip whether the archive is deleted after the extraction
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void unzip(String path, boolean deleteZip) throws FileNotFoundException, IOException {
		
		_mlistener.onExtractionStart(_IdToDownload);
		if(_notificationManager != null)
			((Activity)_mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ownerService.setIndeterminate(_aveName);			
			}
			});
		
		final ZipFile zipFile = new ZipFile(path) ;
		int nOfFileToExtract = zipFile.size();
		zipFile.close();

		ZipInputStream zis = new ZipInputStream(new FileInputStream(
				path));

		boolean zaveExtRemoved = false;
		if(path.contains("_tmp"))
			path = path.replaceFirst("_tmp", "");

		if(path.contains(".zave")){ // the archive is a .zave
			path = path.replaceFirst(".zave", "");
			zaveExtRemoved = true;
		}

		ZipEntry ze;

		final AFDBComic libComic = AFDownloadingService.currentDownloadedComics.get(_aveName) ;

		File newFile ;

		String avePath;
		
		if(AFAccountManager.isLogged() && !path.contains("preview")) {
			avePath = AFPathConstants.PATH_AVE_DIRECTORY + "/" +
					AFAccountManager.getInstance().getUserAccount().getEmail().replace("*-at*", "@");
		} else
			avePath = AFPathConstants.PATH_AVE_DIRECTORY;
		
		File newDir ;
		if(path.contains(".") || path.contains("/"))
			if(path.substring(path.lastIndexOf("/"), path.length()).contains("."))// the file name has an extension: cut it
				newDir = new File(avePath + path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")));
			else
				newDir = new File(avePath + path.substring(path.lastIndexOf("/")));// file name without '.'
		else newDir = new File(avePath + path);
		
		newDir.mkdir();
		
		File file = new File(newDir.getAbsolutePath(), ".nomedia");
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e("ImageSDCache", "Failed creating .nomedia file");
		}

		int currentFileIndex = 0;	
		int oldProgress = 0;
		progress = 0 ;
		
		while ((ze = zis.getNextEntry()) != null) {

			newFile = new File(newDir.getAbsolutePath() + "/"+ ze.getName());
			if(!isInsideDirectory(newDir, newFile)){
				zis.close();
				throw new IOException("Zip entry outside of the target directory: " + ze.getName());
			}
			newFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(newFile,true);

			byte data[] = new byte[16 * 1024];
			BufferedOutputStream bufferOut = new BufferedOutputStream(fos, data.length);
			int count;
			try {
				while ((count = zis.read(data, 0, data.length)) != -1) {
					bufferOut.write(data, 0, count);
				}
				bufferOut.flush();
				bufferOut.close();
			} catch (IOException e) {
				try {
					fos.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
				zis.close();
				throw e;
			}
			currentFileIndex++;
			progress = (int) ((currentFileIndex * 1.0f / nOfFileToExtract) * 100 );
			if(progress - oldProgress > 10)
				if(!_destinationDirectory.equals("cover")){
					_mlistener.onExtractionProgress(_IdToDownload, progress);
					if(_notificationManager != null){
						((Activity)_mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ownerService.setNotificationProgress(_aveName, progress , "<extracting>");				
							}
						});
					}
					oldProgress = progress;
				}
		}

		int extractionResult = 0;
		try {
			zis.close();
		}catch(Exception e) {
			e.printStackTrace();
			extractionResult = 3;
		}

		if(AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(libComic.getComicID())){
			ContentValues values = new ContentValues();
			String whereValues = "";
			
			values.put("accountID", AFAccountManager.getInstance().getUserAccount().getEmail());
			values.put("aveID", libComic.getAnimeAveID());
			values.put("downloadDate", Long.valueOf(libComic.getDownloadDate(_mContext)));
			
			whereValues = " aveID = "+ libComic.getAnimeAveID() +
							" AND accountID ='"+ AFAccountManager.getInstance().getUserAccount().getEmail().replace("'", "''") + "' "
						;
			
			AFStoreDataManager.getInstance(_mContext).getDBHelper()
							.insertOrUpdate("history",values,whereValues);
		}
 	
		if(deleteZip){
			File zipToDelete ;
			if(zaveExtRemoved)
				zipToDelete = new File(path + ".zave_tmp");
			else
				zipToDelete = new File(path + "_tmp");
			zipToDelete.delete();
		}
		
		if(_notificationManager != null){
			((Activity)_mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ownerService.downloadEndNotification(_aveName);			
				}
					});
		}
		else AFDownloadingService.currentDownloadedComics.remove(_aveName);

		_mlistener.onExtractionEnd(_IdToDownload,extractionResult);
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath + File.separator);
	}

	public void setOwnerService(AFDownloadingService afDownloadingService) {
		ownerService = afDownloadingService;
	}

	public String getAveName() {
		return _aveName;
	}
	
	/**
	 * reads the whole {@link InputStream} into a byte array
	 * @param is
	 * @return the bytes read from the stream
	 * @throws IOException
	 */
	public byte[] inputStreamToByteArray(InputStream is) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[8092];
		while(true){
			int len = is.read(buf);
			if(len <= 0){
				break;
			}
			baos.write(buf, 0, len);
		}
		
		return baos.toByteArray();
	}

}
