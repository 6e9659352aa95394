/*
 * Keeps the local game SQLite database current. copyDb seeds it from an app asset when the file is
 * missing or empty. checkDb_Version posts the stored version to the update server in the
 * background, then on the main thread applies the answer, either by running a downloaded SQL
 * script (up_Sql, then sql_updb) or by replacing the whole file (up_Db). After a successful apply
 * the new version is saved with UI.saveString and read back by get_db_Version.
 */
package com.fenmevio.qh.db.dbUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavia.lib.utils.UI;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateDB {
	private Context mContext;
	public ResponseStream responseStream;
	public float db_version;
	public HttpUtils_2 http;
	public UpdateDB(Context mContext){
		this.mContext=mContext;
	}
	/**
	 * 拷贝数据库的方法
	 * @param dbname 需要拷贝的数据库的名字
	 */
	public void copyDb(String dbname) {
		File fileSql = new File("/data/data/com.fenmevio.qh/files/game.sqlite");
		// The asset is copied only when the file is absent or zero bytes long, so an existing
		// database, including one already updated, is never overwritten.
		if(!checkFileExists("/data/data/com.fenmevio.qh/files/game.sqlite") || fileSql.length()<=0){
			File file = new File("/data/data/com.fenmevio.qh/files/");
			if(!file.exists()){
				file.mkdirs();
			}
			FileOutputStream fos = null;
			InputStream is = null;
			// 获取到AssetManager
			AssetManager am = mContext.getAssets();
			try {
				// 通过AssetManager把数据库输入流对象得到
				is = am.open(dbname);
				// 输出到哪里
				fos = new FileOutputStream(fileSql);
				// 定义一个1024长度的 大小的字节数据
				byte[] buffer = new byte[1024];
				// 每次读取的字节数量
				int len = -1;
				// 循环读取
	
				while ((len = is.read(buffer)) != -1) {
					// 边读边写
					fos.write(buffer, 0, len);
				}
			} catch (IOException e) {
				// The IOException is only printed, so copyDb returns normally whether or not the
				// copy finished.
				e.printStackTrace();

			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	
	}
	/**
	 * 判断是否需要更新数据库
	 * 
	 */
	public void checkDb_Version(){
		// The task is started with execute, not executeProxy, so this request runs without the
		// checkNetWork test.
		new MyHttpTask<Object>() {
			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			// Runs off the main thread because getUpdate performs a synchronous HTTP request.
			@Override
			protected Object doInBackground(Object... params) {
				// 请求网络服务器返回更新的实体对象
				return getUpdate(Float.valueOf(get_db_Version()));
			}

			@Override
			protected void onPostExecute(Object result) {
				Update myDbUpdate = (Update) result;		
				// A null result means the request, the parsing or the IO failed, and nothing is
				// applied.
				if (result == null) {
				} else {

					// An update runs when the server forces it or offers a newer version. For
					// example, with stored "2.0", a server version of 2.1 triggers it, but 2.0
					// with needupdate 0 is skipped. Type 1 runs a SQL script, type 2 replaces the
					// file, and any other type is ignored.
					if (myDbUpdate.getNeedupdate() == 1 || myDbUpdate.getVersion()>Float.valueOf(get_db_Version())) {			
						switch (myDbUpdate.getType()) {
						case 1:
							up_Sql(myDbUpdate);         
							break;
						case 2:
							up_Db(myDbUpdate);
							break;
						default:
							break;
						}						
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}



	/**
	 * 显示Dialog提示用户进行更新
	 * 
	 * @param myDbUpdate
	 *            更新对象的实体类
	 */
	protected void showmyDbUpdateDialog(final Update myDbUpdate) {
		// Offers the same choice as a dialog. The positive button runs up_Sql or up_Db according
		// to type, and for any other type only the "later" button is added.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		builder.setTitle("更新提醒");
		switch (myDbUpdate.getType()) {
		case 1:
			builder.setMessage("数据库当前版本为" +get_db_Version() +  "最新版本为" + myDbUpdate.getVersion());
			builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					up_Sql(myDbUpdate);
				}
			});
			break;
		case 2:
			builder.setMessage("数据库当前版本为" +get_db_Version() +  "最新版本为" + myDbUpdate.getVersion());
			builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					up_Db(myDbUpdate);
				}
			});
			break;

		default:
			break;
		}

		builder.setNeutralButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();

	}

	/**
	 * 进行更新sql
	 * 
	 * @param myDbUpdate
	 *            更新对象的实体类
	 */
	public void up_Sql(final Update myDbUpdate)
	{
		HttpUtils_2 myHttpUtils= new HttpUtils_2(2000);
		// Saves the download to sql/game.sql under the cache directory; sql_updb reads that same
		// path, so the two must stay in sync.
		myHttpUtils.download(myDbUpdate.getFile(), mContext.getCacheDir() +"/sql/game.sql", false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The version is saved only when every statement succeeded, so after a failure the
				// next check still sees the older version and offers the update again.
				if (sql_updb()) {
					save_db_Version(myDbUpdate);
				}
			}
			// Download failures are ignored, and the stored version stays unchanged.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 执行下载的sql文件中的语句以更新数据库
	 *
	 * @return whether the file was read and every statement ran
	 */
	public boolean sql_updb() 
	{
		// done starts true and is ANDed with each statement's result, so one failure makes the
		// whole result false while the later statements still run.
		boolean done = true;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(mContext.getCacheDir() +"/sql/game.sql"));
			ByteArrayOutputStream bus = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len  = -1;
			while ((len = is.read(buf)) != -1) {
				bus.write(buf, 0, len);
			}
			String s1 = new String(bus.toByteArray(),"utf-8");// 取得string
			// The script is split at every ';', so a semicolon inside a string literal would also
			// split it. Pieces of five characters or fewer, such as whitespace after the last ';',
			// are skipped below.
			String[] sqlList = bus.toString().trim().split(";");
			Up_Sqldao sqlhelper = Up_Sqldao.getInstance();
			for (int i = 0; i < sqlList.length; i++)
			{
				if (sqlList[i].length() > 5)
				{
					// Each statement opens and closes its own connection, so the statements do not
					// share one transaction.
					done &= sqlhelper.exe_Sql(sqlList[i]);
				}
			}
			
		} catch (Exception e) {
		Log.i("sql0", e.toString());
			e.printStackTrace();
			done = false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return done;
	}

	/**
	 * 进行整db数据库还原
	 * 
	 * @param myDbUpdate
	 *            更新对象的实体类
	 */
	public void up_Db(final Update myDbUpdate) {
		HttpUtils_2 myHttpUtils= new HttpUtils_2(2000);
		// Downloads to a .tmp file beside the live database. Only a successful renameTo over the
		// live file saves the new version, so a failed download leaves the current database in
		// place.
		myHttpUtils.download(myDbUpdate.getFile(), "/data/data/com.fenmevio.qh/files/game.sqlite.tmp", false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (new File("/data/data/com.fenmevio.qh/files/game.sqlite.tmp").renameTo(new File("/data/data/com.fenmevio.qh/files/game.sqlite"))) {
					save_db_Version(myDbUpdate);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void save_db_Version(Update myDbUpdate) {
		// Stored as text; for example, 2.1f becomes "2.1", which get_db_Version callers parse back
		// with Float.valueOf.
		UI.saveString("database_Version", String.valueOf(myDbUpdate.getVersion()));		
	}
	private String get_db_Version() {
		// Returns "2.0" when no version has been saved yet, which is the value the first check
		// sends.
		return UI.getString("database_Version", "2.0");
		
	}
	/**
	 * 异步显示的简易封装
	 * 
	 * 
	 * @param <Params>
	 */
	protected abstract class MyHttpTask<Params> extends AsyncTask<Params, Void, Object> {
		/**
		 * 判断网络是否连接上，然后进行异步执行
		 * 
		 * @param params
		 *            执行时需要输入的参数
		 * @return 一个异步任务对象
		 */
		public final AsyncTask<Params, Void, Object> executeProxy(Params... params) {
			// Starts the task only when checkNetWork reports a connection; otherwise it returns
			// null and nothing runs.
			if (NetUtil.checkNetWork(mContext)) {
				return execute(params);
			} else {
				return null;
			}
		}
	}

	/**
	 * 请求服务器获取更新内容,获取成功后将更新实体类返回
	 * 
	 * @return 一个更新的实体对象
	 */
	public Update getUpdate(float db_version) {
		// Keeps the version in a public field and creates a new HttpUtils_2 on each call. The POST
		// body carries the version and device=android.
		this.db_version = db_version;
		http = new HttpUtils_2();	
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", String.valueOf(db_version));
		params.addBodyParameter("device", "android");
		try {
			http.configCurrentHttpCacheExpiry(10000);
			responseStream = http.sendSync(
					HttpRequest.HttpMethod.POST,
					"https://api.gamedata.example/api/sqlite/update",
					params);
			
			if (responseStream != null) {
				String string = responseStream.readString();
				// Gson maps the JSON keys onto Update fields, and malformed JSON raises
				// JsonParseException, which is caught below.
				return changeGsonToBean(string, Update.class);
				}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a null stream or any caught exception; onPostExecute treats null as no
		// update.
		return null;
	}

	/**
	 * gson转化为bean
	 * 
	 * @param gsonString json字符串
	 * @param cls 目标类型
	 * @return 转化后的对象
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		return new Gson().fromJson(gsonString, cls);
	}
	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile 文件路径
	 * @return 文件是否存在
	 */
	public static boolean checkFileExists(String strFile) {
		boolean status;
		// An empty path returns false without touching the file system.
		if (!strFile.equals("")) {
			File f = new File(strFile);
			status = f.exists();
		} else {
			status = false;
		}
		return status;
	}


}
