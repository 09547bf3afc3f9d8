package tw.com.pelnovan.IPCamViewer.FileBrowser.Model;

/**
 * One file on the camera. mName is the full camera path ("/SD/Normal/A.MP4"); two nodes are equal
 * when their paths are. The natural order puts the newest file first (then by path).
 */
public class FileNode implements Comparable<FileNode> {

	public enum Format {
		all
	}

	public String mName;
	/** "RO" for a locked file, as the camera lists it; "" when not sent, never null. */
	public String mAttr = "";
	/** "yyyy-MM-dd HH:mm:ss", as the camera lists it; empty when not known. */
	public String mTime = "";
	public boolean mSelected;

	FileNode() {
	}

	public FileNode(String name) throws FileBrowserModel.ModelException {
		if (name == null || name.lastIndexOf('/') < 0) {
			throw new FileBrowserModel.ModelException("not a camera path: " + name);
		}
		mName = name;
	}

	@Override
	public int compareTo(FileNode another) {
		int byTime = another.mTime.compareTo(mTime);
		return byTime != 0 ? byTime : mName.compareTo(another.mName);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileNode && mName.equals(((FileNode) o).mName);
	}

	@Override
	public int hashCode() {
		return mName.hashCode();
	}

	@Override
	public String toString() {
		return mName + " " + mAttr + " " + mTime;
	}
}
