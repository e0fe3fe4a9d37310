package NorraVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes files into a folder of this machine; paths are taken relative to it.
 */
class FileService {

	private File folder;

	public FileService(File folder) {
		this.folder = folder;
	}

	/**
	 * A mode holding 'a' appends, any other mode replaces the file; makeFolders creates
	 * missing parent folders.
	 */
	public OutputStream openOutput(String path, String mode, boolean makeFolders) throws ServiceException {
		File file = new File(folder, path);
		if (makeFolders)
			file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			return new FileOutputStream(file, mode.indexOf('a') >= 0);
		} catch (IOException ex) {
			throw new ServiceException("rsb:file", "Cannot write " + path + ": " + ex.getMessage(), ex);
		}
	}
}
