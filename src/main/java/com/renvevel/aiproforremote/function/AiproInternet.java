package com.renvevel.aiproforremote.function;

import android.app.ProgressDialog;
import android.content.Context;

import com.renvevel.aiproforcloud.aiprohttpResponseHandler.RegisterResponseHandler;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP access of the app. AsyncHttpGet serves the camera's CGI; the other calls go to the cloud
 * service at Application.CLOUD_ADDRESS ("host:port") and carry the session cookie kept in
 * UserInfoRecord once the login has set it.
 */
public class AiproInternet {
	static final String TAG = "Aipro-AiproInternet";

	// Cloud paths
	static final String PATH_LOGIN = "/user/login";
	static final String PATH_LOGOUT = "/user/logout";
	static final String PATH_LOGOUT_HISTORY = "/user/logoutHistory";
	static final String PATH_USER_INFO = "/user/info";
	static final String PATH_CHANGE_PASSWORD = "/user/changePassword";
	static final String PATH_FINDPWD_CODE = "/user/findPwdCode";
	static final String PATH_FINDPWD = "/user/findPwd";
	static final String PATH_DVR_VERSION = "/dvr/version";
	static final String PATH_DVR_DOWNLOAD = "/dvr/download";
	static final String PATH_UPLOAD = "/file/upload";
	static final String PATH_SHOP = "/shop";

	static AsyncHttpClient client = new AsyncHttpClient() {
		// Each request gets its own context over the shared one, so parallel requests do not read
		// each other's (perhaps already released) connection from it.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	static {
		// The session is the one UserInfoRecord holds (sent by getSessionHeaders), not the client's
		// own cookie store, so that a logout really ends it.
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestAddCookies.class);
		((DefaultHttpClient) client.getHttpClient()).removeResponseInterceptorByClass(ResponseProcessCookies.class);
	}

	/**
	 * Full address of a path on the cloud service.
	 */
	static String getCloudUrl(String path) {
		return "http://" + Application.CLOUD_ADDRESS + path;
	}

	/**
	 * The cloud service's shop page.
	 */
	public static String getShopUrl() {
		return getCloudUrl(PATH_SHOP);
	}

	/**
	 * The session cookie from the last login, or none before it.
	 */
	static Header[] getSessionHeaders() {
		String sessionId = UserInfoRecord.getInstance().getSessionId();
		if (sessionId == null || sessionId.isEmpty()) {
			return new Header[0];
		}
		return new Header[] { new BasicHeader("Cookie", "JSESSIONID=" + sessionId) };
	}

	static void cloudGet(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(null, getCloudUrl(path), getSessionHeaders(), params, handler);
	}

	static RequestHandle cloudPost(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		return client.post(null, getCloudUrl(path), getSessionHeaders(), params, null, handler);
	}

	/**
	 * Plain GET of any address (the camera's CGI commands).
	 */
	public static void AsyncHttpGet(String url, TextHttpResponseHandler handler) {
		BaseApplication.Logd(TAG, "AsyncHttpGet " + url);
		client.get(url, handler);
	}

	public static void userLogin(String account, String password, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		cloudPost(PATH_LOGIN, params, handler);
	}

	public static void userLogout(TextHttpResponseHandler handler) {
		cloudGet(PATH_LOGOUT, null, handler);
	}

	/**
	 * Tells the service the client has left; the reply is only logged by callers.
	 */
	public static void userLogoutHistory(TextHttpResponseHandler handler) {
		cloudGet(PATH_LOGOUT_HISTORY, null, handler);
	}

	/**
	 * Reply {"success":true,"data":{account fields}} for the logged-in session.
	 */
	public static void getUserInfo(TextHttpResponseHandler handler) {
		cloudGet(PATH_USER_INFO, null, handler);
	}

	public static void userChangePassword(String oldPassword, String newPassword, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		cloudPost(PATH_CHANGE_PASSWORD, params, handler);
	}

	/**
	 * Asks the service to send a check code to the account's phone.
	 */
	public static void userFindPwd(String account, RegisterResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		cloudPost(PATH_FINDPWD_CODE, params, handler);
	}

	/**
	 * Sets a new password for the account with the check code it received.
	 */
	public static void userFindPwd(String account, String password, String passwordAffirm, String checkCode,
			RegisterResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		params.put("passwordAffirm", passwordAffirm);
		params.put("checkCode", checkCode);
		cloudPost(PATH_FINDPWD, params, handler);
	}

	/**
	 * Reply {"success":true,"data":[{"product":...,"version":...}]}.
	 */
	public static void getDvrVersion(TextHttpResponseHandler handler) {
		cloudGet(PATH_DVR_VERSION, null, handler);
	}

	/**
	 * Uploads one file into the account's cloud space. The returned handle cancels it.
	 */
	public static RequestHandle uploadFile(File file, int type, AsyncHttpResponseHandler handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("file", file);
		return cloudPost(PATH_UPLOAD, params, handler);
	}

	static RequestParams versionParams(String ver, String product) {
		RequestParams params = new RequestParams();
		params.put("product", product);
		params.put("version", ver);
		return params;
	}

	/**
	 * Downloads the firmware package ver of product into the update folder (update2 for 591A
	 * firmware), named by the part of ver after its last '.', the name "newest_ver" holds.
	 */
	public static void UpdateDvrDownload(final ProgressDialog dialog, String ver, String product) {
		String dir = Application.FwVer.contains("591A") ? FileSystemManager.getInstance().getFileUpdateDirectory591()
				: FileSystemManager.getInstance().getFileUpdateDirectory();
		new File(dir).mkdirs();
		final File target = new File(dir + ver.substring(ver.lastIndexOf(".") + 1));
		cloudGet(PATH_DVR_DOWNLOAD, versionParams(ver, product), new FileAsyncHttpResponseHandler(target) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				showProgress(dialog, bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dialog.dismiss();
				Application.showToast("固件下载完成，连接DVR后点击更新固件推送");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				file.delete();
				dialog.dismiss();
				Application.showToast("固件下载失败");
			}
		});
	}

	/**
	 * Downloads the zip of all product packages of ver and unpacks it into the update folder,
	 * where each product has its own sub-folder (update/<product>/<package>).
	 */
	public static void UpdateDvrDownloadZip(final ProgressDialog dialog, String ver, String product) {
		final String dir = FileSystemManager.getInstance().getFileUpdateDirectory();
		new File(dir).mkdirs();
		final File target = new File(dir + product + ".zip");
		cloudGet(PATH_DVR_DOWNLOAD, versionParams(ver, product), new FileAsyncHttpResponseHandler(target) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				showProgress(dialog, bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dialog.dismiss();
				try {
					unzip(file, dir);
					Application.showToast("固件下载完成，连接DVR后点击更新固件推送");
				} catch (IOException e) {
					Application.showToast("固件解压失败");
				}
				file.delete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				file.delete();
				dialog.dismiss();
				Application.showToast("固件下载失败");
			}
		});
	}

	static void showProgress(ProgressDialog dialog, long bytesWritten, long totalSize) {
		if (totalSize > 0) {
			dialog.setMax((int) (totalSize / 1024));
		}
		dialog.setProgress((int) (bytesWritten / 1024));
	}

	static void unzip(File zip, String dir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream fos = new FileOutputStream(out);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					fos.write(buf, 0, n);
				}
				fos.close();
				in.close();
			}
		} finally {
			zipFile.close();
		}
	}
}
