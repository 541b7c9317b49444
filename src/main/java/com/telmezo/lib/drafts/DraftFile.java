/*
 * Holds the metadata of a draft recording (id, creation time, title, description, duration, tags
 * and audio extension) and derives its audio and metadata file names and paths from the id and a
 * storage directory. It can be passed between Android components as a Parcel and can also be
 * Java-serialized. The storage directory is left out of Java serialization but carried in the
 * Parcel. Equality and hashing rest on the unique id alone. The Parcel constructor reads fields in
 * the exact order writeToParcel writes them, including a waveform slot that is now always written
 * as -1.
 */
package com.telmezo.lib.drafts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftFile implements Parcelable, Serializable, Cloneable {

	/** 
	 * Serial version used to check versioning during the serialization / deserialization 
	 * 
	 * Increase this number every time you alter the structure of this class in 
	 * order to invalidate older version serialized caches. 
	 **/
	private static final long serialVersionUID = 1L;
	
	// Fields
	private final long _uniqueId;
	/**
	 * Milliseconds since the epoch, set when the draft is constructed.
	 */
	private long _createdAt;
	/**
	 * Being transient, this is null after Java deserialization until setStorageDir is called.
	 */
	private transient File _storageDir;
	private String _title;
	private String _description;
	private long _duration;
	/**
	 * Null and an empty array are different values, and both survive parceling through the length
	 * marker.
	 */
	private String[] _tags;
	private String _audioFileExtension;
	
	/**
	 * Default constructor
	 */
	public DraftFile() {
		this(_generateUniqueId());
	}
	
	/**
	 * Constructor
	 */
	public DraftFile(long uniqueId) {
		_uniqueId = uniqueId;
		_createdAt = System.currentTimeMillis();
		_storageDir = null;
	}
	
	/**
	 * Constructor
	 */
	public DraftFile(Parcel in) {
		// A Parcel has no field names, so these reads must mirror writeToParcel exactly; a change
		// in order on either side misreads every later value.
		_uniqueId = in.readLong();
	
		_title = in.readString();
		_description = in.readString();
		_duration = in.readLong();
		_createdAt = in.readLong();
		
		// -1 or 0 means no waveform follows; a positive length means that many doubles follow, and
		// they are read and dropped so that the tags are read from the right position.
		int waveformLength = in.readInt();
		switch (waveformLength) {
			case -1: {
				break;
			}
			
			case 0: {
				break;
			}
			
			default: {
				// No longer used and consumed here only for backtracking compatibility
				double[] waveform = new double[waveformLength];
				in.readDoubleArray(waveform);
			}
		}
		
		// The marker -1 restores null, 0 restores an empty array, and n reads n strings.
		int tagsLength = in.readInt();
		switch (tagsLength) {
			case -1: {
				_tags = null;
				break;
			}
			
			case 0: {
				_tags = new String[0];
				break;
			}
			
			default: {
				_tags = new String[tagsLength];
				in.readStringArray(_tags);
			}
		}
		
		_audioFileExtension = in.readString();
		
		String storageDirPath = in.readString();
		_storageDir = storageDirPath != null ? new File(storageDirPath) : null;
	}
	
	public long getUniqueId() {
		return _uniqueId;
	}
	
	public String getAudioFilename() {
		// Example: id 42 with no extension set gives "draft_42.mp3".
		return "draft_"+_uniqueId+"."+getAudioFileExtension();
	}
	
	public File getAudioFile() {
		// With a null storage directory, the File(File, String) constructor yields just the file
		// name as a relative path.
		return new File(getStorageDir(), this.getAudioFilename());
	}
	
	public void setAudioFileExtension(String extension) {
		_audioFileExtension = extension;
	}
	
	public String getAudioFileExtension() {
		// Falls back to mp3 only when read; writeToParcel writes the raw field, so a null
		// extension stays null across parceling.
		return _audioFileExtension != null ? _audioFileExtension : "mp3";
	}
	
	public String getMetadataFilename() {
		// Example: id 42 gives "draft_42.dat", in the same directory as the audio file.
		return "draft_"+_uniqueId+".dat";
	}
	
	public File getMetadataFile() {
		return new File(this.getStorageDir(), this.getMetadataFilename());
	}
	
	public void setStorageDir(File storageDir) {
		_storageDir = storageDir;
	}
	
	public File getStorageDir() {
		return _storageDir;
	}
	
	public void setTitle(String title) {
		_title = title;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public void setDuration(long duration) {
		_duration = duration;
	}
	
	public long getDuration() {
		return  _duration;
	}
	
	public void setCreatedAt(long createdAt) {
		_createdAt = createdAt;
	}
	
	public long getCreatedAt() {
		return _createdAt;
	}
	
	public String[] getTags() {
		return _tags;
	}
	
	public void setTags(String[] tags) {
		_tags = tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_uniqueId);
		dest.writeString(_title);
		dest.writeString(_description);
		dest.writeLong(_duration);
		dest.writeLong(_createdAt);
		
		// Waveform :: Removed. Consumed in the Parcel constructor only for backtracking compatibility
		dest.writeInt(-1);
		
		// Tags
		dest.writeInt(_tags != null ? _tags.length : -1);
		// The length was already written, so the array is written only when it has elements; an
		// empty array leaves just the 0 that the reader's case 0 expects.
		if (_tags != null && _tags.length > 0) {
			dest.writeStringArray(_tags);
		}
		
		dest.writeString(_audioFileExtension);
		// A null directory is written as a null string, and the Parcel constructor turns it back
		// into null.
		dest.writeString(_storageDir != null ? _storageDir.getAbsolutePath() : null);
	}
	
	@Override
	public boolean equals(Object o) {
		// Two drafts with the same id are equal even if their titles or tags differ.
		return o instanceof DraftFile && _uniqueId == ((DraftFile) o)._uniqueId;
	}
	
	@Override
	public DraftFile clone() {
		DraftFile clone = null;
		
		try {
			// Object.clone is shallow, so the clone shares the same tags array; on failure the
			// error is logged and null is returned.
			clone = (DraftFile) super.clone();
		}
		catch (Exception ex) {
			Logger logger = LoggerFactory.getLogger(DraftFile.class);
			logger.error("Unable to clone "+this.getClass().getName()+": "+ex.getMessage());
		}
		
		return clone;
	}
	
	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the id, which is enough to stay consistent with
		// equals, since equal ids give equal hashes.
		return (int) _uniqueId;
	}
	
	public static final Parcelable.Creator<DraftFile> CREATOR = new Parcelable.Creator<DraftFile>() {
		@Override
		public DraftFile createFromParcel(Parcel in) {
			return new DraftFile(in);
		}

		@Override
		public DraftFile[] newArray(int size) {
			return new DraftFile[size];
		}
	};
	
	/**
	 * Generate an unique id from the current epoch seconds followed by a random number
	 */
	private static long _generateUniqueId() {
		// The id is the decimal digits of the epoch seconds followed by those of a random number
		// from 0 to 999999, parsed as a long. Example: seconds 1500 and random 42 give "150042",
		// so the id is 150042. The random part has one to six digits.
		long time = System.currentTimeMillis() / 1000;
		int rand = (int) (Math.random() * 1000000);
		String idStr = ""+time+rand;
		
		return Long.parseLong(idStr);
	}
}
