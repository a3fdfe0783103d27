/*
 * Wraps an asset query cursor so callers see the columns of a requested projection, in that order,
 * while reads go to the wrapped cursor's own columns. The constructor builds columnMap and
 * columnIndexes from the wrapped column names and fills one ColumnMapper for each column that
 * needs special handling. The getters translate indexes through mapColumnIndex, and for some
 * columns they compute the value instead. Sizes and progress depend on the contentType value, and
 * the playlist column becomes a generated manifest URL. fillWindow copies rows as strings for
 * cross-process delivery, and isFileReady checks the availability window.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public class AssetCursorWrapper extends CursorWrapper implements CrossProcessCursor {

	
	/**
	 * Lists every column a client can request. A new array is built on each call, and when it is
	 * passed as the projection its order fixes the projected indexes.
	 */
	public static final String[] CLIENT_FULL_PROJECTION()
	{
		return new String[] {
			"_id",
			"contentType",
			"uuid",
			"assetUrl",
			"assetId",
			"contentLength",
			"mimeType",
			"creationTime",
			"modifyTime",
			"completeTime",
			"httpStatusCode",
			"hlsFragmentCount",
			"hlsFragmentCompletedCount",
			"bitrate",
			"targetDuration",
			"filePath",
			"playlist",
			"errorType",
			"errorCount",
			"autoCreated",
			"subscribed",
			"feedUuid",
			"hlsdownloadEncryptionKeys",
			"queuePosition",
			"eap",
			"ead",
			"description",
			"startWindow",
			"endWindow",
			"firstPlayTime",
			"customHeaders",
			"currentSize",
			"expectedSize",
			"subContentType",
			"unsupportedProtection",
			"protected",
			"hasAllLicenses",
			"protectionUuid",
			"durationSeconds",
			"downloadPermissionResponse",
			"activePercentOfDownloads",
			"assetDownloadLimit",
		};	
	}
	/**
	 * Host passed to createPlaylistFile whenever the playlist column is read as a string.
	 */
	protected final String mediaHost;
	
	/**
	 * Mappers for the columns that the getters read directly or rewrite. Each starts at -1 for
	 * both indexes and keeps that value if the wrapped cursor lacks the column.
	 */
	protected final ColumnMapper filePathMapper;
	protected final ColumnMapper eadMapper;
	protected final ColumnMapper eapMapper;
	protected final ColumnMapper startWindowMapper;
	protected final ColumnMapper endWindowMapper;
	protected final ColumnMapper firstPlayTimeMapper;
	protected final ColumnMapper completeTimeMapper;
	protected final ColumnMapper contentTypeMapper;
	protected final ColumnMapper playlistMapper;
	protected final ColumnMapper assetUrlMapper;
	protected final ColumnMapper currentSizeMapper;
	protected final ColumnMapper bitrateMapper;
	protected final ColumnMapper hlsFragmentCompletedCountMapper;
	protected final ColumnMapper expectedSizeMapper;
	protected final ColumnMapper hlsFragmentCountMapper;
	protected final ColumnMapper errorTypeMapper;
	protected final ColumnMapper audioBitrateMapper;
	protected final ColumnMapper uuidMapper;
	protected final ColumnMapper subContentTypeMapper;
	protected final ColumnMapper activePercentMapper;
	protected final ColumnMapper contentLengthMapper;
	protected final ColumnMapper assetDownloadLimitMapper;
	
	/**
	 * Pairs a column's position in the projection (mapped) with its position in the wrapped cursor
	 * (actual). The constructor writes the fields of the shared mappers directly.
	 */
	protected final class ColumnMapper {
		private int actualIndex;
		private int mappedIndex;
		public ColumnMapper(int mapped, int actual) {
			this.actualIndex = actual;
			this.mappedIndex = mapped;
		}
		public int getActual() {
			return actualIndex;
		}
		public int getMapped(){
			return mappedIndex;
		}
		
	}
	
	/**
	 * Maps each wrapped column name to its mapper; mappedIndex is -1 for names that are not in the
	 * projection.
	 */
	protected final Map<String, ColumnMapper> columnMap;
	/**
	 * columnIndexes[p][0] holds the wrapped index for projection slot p; a slot that no wrapped
	 * name matches keeps the default 0.
	 */
	protected final int[][] columnIndexes;
	/**
	 * Returned by getColumnNames and sized by getColumnCount, so the wrapper reports exactly the
	 * requested projection.
	 */
	protected final String[] projection;

	public AssetCursorWrapper(Cursor cursor, String host, String[] projection) {
		super(cursor);
		mediaHost = host;
		
		columnMap = new HashMap<String, ColumnMapper>();
		// One int per projection slot, each held in an inner array of length 1.
		columnIndexes = new int [projection.length][1];
		this.projection = projection;
		
		// default mappers for specific fields used for manifest generation
		this.filePathMapper = new ColumnMapper(-1, -1);
		this.eadMapper = new ColumnMapper(-1, -1);
		this.eapMapper = new ColumnMapper(-1, -1);
		this.startWindowMapper = new ColumnMapper(-1, -1);
		this.endWindowMapper = new ColumnMapper(-1, -1);
		this.firstPlayTimeMapper = new ColumnMapper(-1, -1);
		this.completeTimeMapper = new ColumnMapper(-1, -1);
		this.contentTypeMapper = new ColumnMapper(-1, -1);
		this.playlistMapper = new ColumnMapper(-1, -1);
		this.assetUrlMapper = new ColumnMapper(-1, -1);
		this.currentSizeMapper = new ColumnMapper(-1, -1);
		this.bitrateMapper = new ColumnMapper(-1, -1);
		this.hlsFragmentCompletedCountMapper = new ColumnMapper(-1, -1);
		this.expectedSizeMapper = new ColumnMapper(-1, -1);
		this.hlsFragmentCountMapper = new ColumnMapper(-1, -1);
		this.errorTypeMapper = new ColumnMapper(-1, -1);
		this.audioBitrateMapper = new ColumnMapper(-1, -1);
		this.uuidMapper = new ColumnMapper(-1, -1);
		this.subContentTypeMapper = new ColumnMapper(-1, -1);
		this.activePercentMapper = new ColumnMapper(-1, -1);
		this.contentLengthMapper = new ColumnMapper(-1, -1);
		this.assetDownloadLimitMapper = new ColumnMapper(-1, -1);

		// lookup projections
		List<String> projectionList = Arrays.asList(projection);
		
		// indexOf gives the first position of a name or -1, so a name repeated in the projection
		// gets a mapping for its first slot only.
		String colNames[] = cursor.getColumnNames();
		int projectedIndex;
		int actualIndex;
		for(String name : colNames) {
			projectedIndex = projectionList.indexOf(name);
			actualIndex = cursor.getColumnIndex(name);
			columnMap.put(name, new ColumnMapper(projectedIndex, actualIndex));
			if(projectedIndex >= 0) {
				columnIndexes[projectedIndex][0] = actualIndex;
			}
			if(name.equals("filePath")) {
				filePathMapper.actualIndex = actualIndex;
				// When a column is not projected, mappedIndex falls back to the wrapped index. For
				// example, with projection [_id, filePath] and filePath at wrapped 15, the mapper
				// holds mapped 1 and actual 15; without filePath in the projection it holds 15 and
				// 15.
				filePathMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("ead")) {
				eadMapper.actualIndex = actualIndex;
				eadMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("eap")) {
				eapMapper.actualIndex = actualIndex;
				eapMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("startWindow")) {
				startWindowMapper.actualIndex = actualIndex;
				startWindowMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("endWindow")) {
				endWindowMapper.actualIndex = actualIndex;
				endWindowMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("firstPlayTime")) {
				firstPlayTimeMapper.actualIndex = actualIndex;
				firstPlayTimeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("completeTime")) {
				completeTimeMapper.actualIndex = actualIndex;
				completeTimeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("contentType")) {
				contentTypeMapper.actualIndex = actualIndex;
				contentTypeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("playlist")) {
				playlistMapper.actualIndex = actualIndex;
				playlistMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("assetUrl")) {
				assetUrlMapper.actualIndex = actualIndex;
				assetUrlMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("uuid")) {
				uuidMapper.actualIndex = actualIndex;
				uuidMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("audio_bitrate")) {
				// This name is not in CLIENT_FULL_PROJECTION, so this mapper is set only when the
				// wrapped cursor carries such a column.
				audioBitrateMapper.actualIndex = actualIndex;
				audioBitrateMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("currentSize")) {
				currentSizeMapper.actualIndex = actualIndex;
				currentSizeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("expectedSize")) {
				expectedSizeMapper.actualIndex = actualIndex;
				expectedSizeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("hlsFragmentCompletedCount")) {
				hlsFragmentCompletedCountMapper.actualIndex = actualIndex;
				hlsFragmentCompletedCountMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("hlsFragmentCount")) {
				hlsFragmentCountMapper.actualIndex = actualIndex;
				hlsFragmentCountMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("errorType")) {
				errorTypeMapper.actualIndex = actualIndex;
				errorTypeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("subContentType")) {
				subContentTypeMapper.actualIndex = actualIndex;
				subContentTypeMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("activePercentOfDownloads")) {
				activePercentMapper.actualIndex = actualIndex;
				activePercentMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("contentLength")) {
				contentLengthMapper.actualIndex = actualIndex;
				contentLengthMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
			else if(name.equals("assetDownloadLimit")) {
				assetDownloadLimitMapper.actualIndex = actualIndex;
				assetDownloadLimitMapper.mappedIndex = projectedIndex >= 0 ? projectedIndex : actualIndex;
			}
		}
		
	}
	
	/**
	 * Formats progress with %f, which gives six decimals in the default locale; for example, 0.5
	 * becomes 0.500000.
	 */
	String getFractionString() {
		
		CnCLogger.Log.d("Fraction complete requested as string");
		// The contentType value selects how computeProgress derives the fraction.
		int dloadstate = super.getInt(contentTypeMapper.actualIndex);
		return String.format("%f", computeProgress(dloadstate));
		
	}
	
	/**
	 * Return whether the file is ready to be delivered over a local network to a media player.
	 * The availability window must be valid and, for the file path column, the file must exist.
	 * 
	 * @param index the mapped column index
	 */
	protected boolean isFileReady(int index) {
		// -1 means the column was not found, and indexes at or past the projection count are
		// rejected as well.
		if(index == -1 || index >= super.getColumnCount()) {
			return false;
		}
		
		// only the file path and playlist columns depend on the window
		if(index == filePathMapper.mappedIndex || index == playlistMapper.mappedIndex) {

			long completeVal = super.getLong(completeTimeMapper.actualIndex);
			
			// check the ead/eap window
			long ead = super.getLong(eadMapper.actualIndex);
			// now is computed in seconds below, so the start time and the expiry are compared as
			// seconds.
			long eap = super.getLong(eapMapper.actualIndex);
			long ewindow = super.getLong(endWindowMapper.actualIndex);
			long downloadComplete = completeVal;
			long playTime = super.getLong(firstPlayTimeMapper.actualIndex);
			
			// PermissionManager folds these five values into one expiry time.
			long effectiveExp = PermissionManager.effectiveExpiry(
					ead, eap, ewindow, downloadComplete, playTime);
			
			long now = System.currentTimeMillis()/1000;
			long start = super.getLong(startWindowMapper.actualIndex);

			// The file is ready only when start <= now < expiry. For example, with start 100 and
			// expiry 200, now values from 100 to 199 pass and 200 fails.
			if(start <= now && effectiveExp > now) {
				if(index == filePathMapper.mappedIndex) {
					String filename = super.getString(filePathMapper.actualIndex);
					// An empty file path counts as ready, while a non-empty one must exist on
					// disk.
					return !TextUtils.isEmpty(filename) ? new java.io.File(filename).exists() : true;
				}
				return true;
			}
			CnCLogger.Log.i("File outside of window e: %s, n: %s, s: %s", effectiveExp, now, start);
			return false;
		}
		
		// Columns other than the file path and the playlist are always ready.
		return true;
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		// Like the other plain getters, this translates the projected index into the wrapped
		// cursor's index.
		return super.getBlob(mapColumnIndex(columnIndex));
	}


	@Override
	public double getDouble(int columnIndex) {
		// currentSize goes through getLong, so the value that depends on contentType is returned.
		if (columnIndex == currentSizeMapper.mappedIndex) {
			// make sure we apply the state change on the current file size to return the proper % result
			return getLong(columnIndex);
		}
		else if (columnIndex == activePercentMapper.mappedIndex) {
			// the progress is always a Float, widen it to double
			return this.<Float>computeProgress(super.getInt(contentTypeMapper.actualIndex));
		}
		// All other columns read the mapped wrapped column as a double.
		return super.getDouble(mapColumnIndex(columnIndex));
	}

	@Override
	public float getFloat(int columnIndex) {
		if (columnIndex == currentSizeMapper.mappedIndex) {
			// make sure we apply the state change on the current file size to return the proper % result
			return getLong(columnIndex);
		}
		else if (columnIndex == activePercentMapper.mappedIndex) {
			// activePercentOfDownloads is computed from sizes or from raw bits rather than read
			// directly.
			return computeProgress(super.getInt(contentTypeMapper.actualIndex));
		}
		return super.getFloat(mapColumnIndex(columnIndex));
	}

	/**
	 * Computes the fraction complete.
	 * @param dloadstate the asset's content type value, which selects how the fraction is derived
	 * @param <T>
	 * @return a Float representing the fraction complete
	 */
	private <T> T computeProgress(int dloadstate) {
		// Any contentType other than 1 or 4 leaves progress at 0.
		float thisVal = 0;
		if(dloadstate == 1) {
			// either provided or content length
			float expected = super.getLong(expectedSizeMapper.actualIndex);
			// expectedSize is used when it is above 0, otherwise contentLength; if neither is
			// above 0, progress stays 0. For example, expected 0, contentLength 2000 and current
			// 500 give 0.25.
			if(expected <= 0) {
				expected = super.getLong(contentLengthMapper.actualIndex);
			}
			if(expected > 0) {
				float current = super.getLong(currentSizeMapper.actualIndex);
				thisVal = current / expected;
			}
		} else if(dloadstate == 4) {
			// the stored value holds the raw bits of a double
			if(activePercentMapper.getActual() > -1) {
				CommonUtil.AtomicDouble acurrent = new CommonUtil.AtomicDouble();
				// This passes the mapped index with state 4, so getLong takes its activePercent
				// branch and returns the stored long unchanged.
				long rawbits = getLong(activePercentMapper.mappedIndex, dloadstate);
				acurrent.setRawLongBits(rawbits);
				thisVal = acurrent.floatValue();
			}
		}
		// The value is always a boxed Float, so every caller here uses T as Float.
		return (T)(Object)thisVal;
	}

	@Override
	public int getInt(int columnIndex) {
		// currentSize goes through getLong for the value that depends on contentType, then is
		// narrowed to int.
		if (columnIndex == currentSizeMapper.mappedIndex) {
			// make sure we apply the state change on the current file size to return the proper % result
			return (int) getLong(columnIndex);
		}
		return super.getInt(mapColumnIndex(columnIndex));
	}

	/**
	 *
	 * @param columnIndex the value to retrieve
	 * @param dloadstate the asset's content type value. Used to determine what can be retrieved and what is calculated.
	 * @return the value from the database
	 */
	public long getLong(int columnIndex, int dloadstate) {
		// For contentType 1 or 4, currentSize returns the stored size; any other state falls
		// through to the plain mapped read at the end.
		if (columnIndex == currentSizeMapper.mappedIndex){
			if(dloadstate == 1){
				long size = super.getLong(currentSizeMapper.actualIndex);

				CnCLogger.Log.i("Not downloading using current value: %s", size);

				return size;
			}
			else if (dloadstate == 4) {
				long size =  super.getLong(currentSizeMapper.actualIndex);

				CnCLogger.Log.i("Returning current size based on database val from downloader: %s", size);

				return size;
			}

		}
		else if (columnIndex == expectedSizeMapper.mappedIndex){
			// For contentType 4, expectedSize is extrapolated from fragment counts. For example,
			// 30,000,000 bytes over 10 of 40 fragments gives 120,000,000.
			if(dloadstate == 4) {
				// size based on fragment count. Only calculate if we have a valid set of values
				// to work from.
				double size =  getLong(currentSizeMapper.mappedIndex);
				// frags and allfrags are boxed Long values, which the comparison and arithmetic
				// below unbox.
				Long frags = super.getLong(hlsFragmentCompletedCountMapper.actualIndex);
				Long allfrags = super.getLong(hlsFragmentCountMapper.actualIndex);

				// With no completed fragments the estimate is 0, which sends the read to the
				// stored value below.
				long pageSize = frags > 0 ? (long)((size/frags)*allfrags) : 0;

				CnCLogger.Log.i("Returning expected size based on database calculations: %s", pageSize);

				// A stored expectedSize above 0 is used in place of an estimate of zero or less;
				// otherwise the estimate is returned as it is.
				if(pageSize <= 0) {
					// default back to database value if we have one
					long dbSize = super.getLong(mapColumnIndex(columnIndex));
					if(dbSize > 0)
						return dbSize;
				}
				return pageSize;
			}

		}
		else if (columnIndex == activePercentMapper.mappedIndex){
			// Returns the raw stored long, which computeProgress reads back as the bits of a
			// double for contentType 4.
			long pc = super.getLong(activePercentMapper.actualIndex);

			CnCLogger.Log.d("Fraction Complete actual value: %s", pc);

			return pc;
		}

		// All other columns and states read the mapped wrapped column.
		return super.getLong(mapColumnIndex(columnIndex));
	}

	@Override
	public long getLong(int columnIndex) {
		// The contentType column chooses which branch of getLong(int, int) applies.
		return getLong(columnIndex, super.getInt(contentTypeMapper.actualIndex));
	}

	@Override
	public short getShort(int columnIndex) {
		// currentSize goes through getLong, then is narrowed through int to short.
		if (columnIndex == currentSizeMapper.mappedIndex) {
			// make sure we apply the state change on the current file size to return the proper % result
			return (short)(int)getLong(columnIndex);
		}
		return super.getShort(mapColumnIndex(columnIndex));
	}

	@Override
	public String getString(int columnIndex) {

		// The plain mapped value is read first; for the playlist column it becomes the input to
		// createPlaylistFile.
		String value = super.getString(mapColumnIndex(columnIndex));

		if(playlistMapper.mappedIndex == columnIndex) {
			CnCLogger.Log.d("Getting playlist for file: "+value);
			int subtype = super.getInt(subContentTypeMapper.actualIndex);
			// audio bitrate of the file
			long audioBitrateVal = super.getLong(audioBitrateMapper.actualIndex);
			String id = super.getString(uuidMapper.actualIndex);

			CnCLogger.Log.d("Asset Id is: "+id + " and audio bitrate for file is: "+audioBitrateVal);

			// For subContentType 4, the type passed is 6 when no audio bitrate is known and 7 when
			// one is; other subtypes are passed unchanged.
			if (subtype == 4) {
				// the playlist type depends on whether an audio bitrate is known
				if(audioBitrateVal <= 0) {
					value = CommonUtil.createPlaylistFile(CommonUtil.getProxy(), value, mediaHost, id, 6);
				} else {
					value = CommonUtil.createPlaylistFile(CommonUtil.getProxy(), value, mediaHost, id, 7);
				}
			} else {
				value = CommonUtil.createPlaylistFile(CommonUtil.getProxy(), value, mediaHost, id, subtype);
			}
			CnCLogger.Log.d(this.getClass().getName(), "Generated dynamic manifest URL: " + value);
		}

		return value;
	}


	@Override
	public boolean isNull(int columnIndex) {
		return super.isNull(mapColumnIndex(columnIndex));
	}

	
	/*
	 * Implement CrossProcessCursor methods
	 */
	@Override
	public CursorWindow getWindow() {
		// No window is kept here; fillWindow copies the rows on demand.
		return null;
	}

	@Override
	public void fillWindow(int position, CursorWindow window) {
        // A position equal to getCount is accepted but yields no rows, because moveToNext fails at
        // once.
        if (position < 0 || position > getCount()) {
            return;
        }
        // The reference taken for the copy is released in finally, even after a break or an
        // IllegalStateException.
        window.acquireReference();
        try {
        	// move back one to properly capture the first item below. Otherwise the move to next call
        	// will set pos to 0 before calling the getPosition method and will lose the first item.
	        moveToPosition(position - 1);
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            // Rows are added until the cursor ends or allocRow cannot add another row.
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
					// Every value, including numbers, is written as a string through this
					// wrapper's getString, so playlist cells carry the generated URL.
					String field = getString(i);

					if(activePercentMapper.mappedIndex == i){
						// rendered as a string so the remote process keeps the fractional value
						field = getFractionString();
					}

                    if (field != null) {
                        // When a value does not fit, the partly written row is freed and copying
                        // of that row ends.
                        if (!window.putString(field, getPosition(), i)) {
                        	window.freeLastRow();
                            break;
                        }
                    } else {
                        if (!window.putNull(getPosition(), i)) {
                        	window.freeLastRow();
                            break;
                        }
                    }
                }
            }
        } catch (IllegalStateException e){
            // simply ignore it
        } finally {
        	window.releaseReference();
        }
        return;
	}

	/** Returns the requested projection. */
    @Override
    public String[] getColumnNames() {
        return projection;
    }
	/**
	 * Names that are absent from the wrapped cursor or missing from the projection give -1; others
	 * give their position in the projection.
	 */
	protected int lookupColumnIndex(String columnName) {
		ColumnMapper map = columnMap.get(columnName);
		if(map == null) {
			return -1;
		}
		return map.mappedIndex;
	}
	/* (non-Javadoc)
	 * @see android.database.CrossProcessCursor#onMove(int, int)
	 */
	@Override
	public boolean onMove(int oldPosition, int newPosition) {
		// Every move is allowed, and no window is refilled here.
		return true;
	}

	protected int mapColumnIndex(int projectionIndex) {
		// Expects a projection index; any value outside 0 to projection.length - 1, including -1,
		// throws ArrayIndexOutOfBoundsException.
		return columnIndexes[projectionIndex][0];
	}

	@Override
	public int getColumnCount() {
	    // Always return the same number as number of names getColumnNames() is returning
		return projection.length;
	}

	@Override
	public int getColumnIndex(String columnName) {
		// Names are resolved against the projection rather than against the wrapped cursor's own
		// indexes.
		return lookupColumnIndex(columnName);
	}

	@Override
    public int getColumnIndexOrThrow(String columnName) {
        final int index = getColumnIndex(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("Invalid Column "+columnName);
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Indexes out of range give null rather than an exception.
        if (columnIndex < 0 || columnIndex >= projection.length) {
            return null;
        }
        return projection[columnIndex];
    }
}
