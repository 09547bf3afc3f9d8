/*
 * Parses one XML directory page from a stream with a pull parser, filling a list of FileNode
 * entries and the page's stated amount. The loop remembers the most recent start tag and the file
 * entry being built. Text under name, attr or time goes into that entry, and text under amount
 * sets the count. A closing file tag checks the entry's path and appends it. Every parser, stream
 * or number error leaves as ModelException, so a model that constructs has read the whole page.
 */
package tw.com.pelnovan.IPCamViewer.FileBrowser.Model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the camera's directory listing, read from the reply of Config.cgi?action=dir:
 *
 * <pre>
 * &lt;DCIM&gt;
 *   &lt;file&gt;&lt;name&gt;/SD/Normal/A.MP4&lt;/name&gt;&lt;size&gt;1024&lt;/size&gt;&lt;attr&gt;RW&lt;/attr&gt;&lt;time&gt;2024-05-01 10:00:00&lt;/time&gt;&lt;/file&gt;
 *   ...
 *   &lt;amount&gt;N&lt;/amount&gt;   (number of file entries in this page)
 * &lt;/DCIM&gt;
 * </pre>
 *
 * attr "RO" marks a locked (read-only) file.
 */
public class FileBrowserModel {

	public static class ModelException extends Exception {
		private static final long serialVersionUID = 1L;

		public ModelException(String message) {
			super(message);
		}
	}

	private final List<FileNode> mFileList = new ArrayList<FileNode>();
	/**
	 * Stays 0 when the reply has no amount text; FileBrowser then treats the page as the last,
	 * since 0 is below any positive count.
	 */
	private int mAmount;

	public FileBrowserModel(InputStream input) throws ModelException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			FileNode node = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("file".equals(tag)) {
						node = new FileNode();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("file".equals(parser.getName()) && node != null) {
						// One entry without a slash in its name fails the whole page:
						// "/SD/Normal/A.MP4" passes (last slash at index 10), while "A.MP4"
						// throws.
						if (node.mName == null || node.mName.lastIndexOf('/') < 0) {
							throw new ModelException("file entry without a path");
						}
						mFileList.add(node);
						node = null;
					}
					// Cleared on every end tag, so whitespace between elements is never read as a
					// value.
					tag = null;
				} else if (event == XmlPullParser.TEXT && tag != null) {
					String text = parser.getText().trim();
					if ("amount".equals(tag)) {
						mAmount = Integer.parseInt(text);
					} else if (node != null) {
						if ("name".equals(tag)) {
							node.mName = text;
						} else if ("attr".equals(tag)) {
							node.mAttr = text;
						} else if ("time".equals(tag)) {
							node.mTime = text;
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new ModelException(e.getMessage());
		} catch (IOException e) {
			throw new ModelException(e.getMessage());
		} catch (NumberFormatException e) {
			throw new ModelException(e.getMessage());
		}
	}

	/**
	 * Returns the model's own list, so changes the caller makes to it show in the model.
	 */
	public List<FileNode> getFileList() {
		return mFileList;
	}

	/**
	 * The number of entries the camera says this page holds.
	 */
	public int getAmount() {
		return mAmount;
	}
}
