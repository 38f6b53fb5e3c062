/*
 * Shows a frame with a text table of wind direction, wind speed, temperature, dew point and
 * relative humidity at each vertical level above a chosen map point. loadData takes a snapshot of
 * the origin, cancels any earlier retrieval and runs a RetrievalThread asynchronously. That thread
 * fetches a one-point cross-section through the shared retriever with retrieveData and turns it
 * into rows with createTableModel. It then queues a command that calls setContent, which fills the
 * labels, installs the model and sizes the columns with setColumnWidths. The retriever, stations
 * layer, URL and field names come from resolveXMLObjectRefs or the setters and must be set before
 * the first load.
 */
package edu.lorvalix.rap.jade.extensions.soundingtable;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.controller.visitor.VisitorLock;
import edu.lorvalix.rap.jade.extensions.latestmodtime.LatestModifiedTimeVisitable;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectVO;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.util.PhysicsLib;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.MasterHeaderPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvMsg;
import edu.lorvalix.rap.mdv.exts.msg.VlevelHeaderPart;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.misc.FontUtils;
import edu.lorvalix.rap.util.swing.ColoredJTable;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The tool is also a Visitable with no children and no lock, and it accepts the latest
 * modification time that is passed to each retrieval.
 */
public class SoundingTextTableTool extends DataDrivenFrameMouseTool
		implements TimeControllerListener, AnimationControllerListener, JadeXMLizable, Visitable,
		LatestModifiedTimeVisitable {

	private static final Logger _log = Logger.getLogger(SoundingTextTableTool.class.getName());

	private static final String SOUNDING_TEXT_TABLE_TOOL = "SoundingTextTableTool";

	private static final String FRAME_WIDTH_ATTR = "frameWidth";
	private static final String MAX_ROWS_ATTR = "maxNumStationResults";
	private static final String MAX_STATION_DISTANCE_KM_ATTR = "maxStationDistanceKm";
	private static final String RETRIEVAL_PERIOD_ELEM = "RetrievalPeriod";
	private static final String RETRIEVER_ELEM = "Retriever";
	private static final String URL_ATTR = "url";
	private static final String STATIONS_DL_ELEM = "stationsDataLayer";

	private static final String U_FIELD_NAME_ATTR = "uFieldName";
	private static final String V_FIELD_NAME_ATTR = "vFieldName";
	private static final String RH_FIELD_NAME_ATTR = "rhFieldName";
	private static final String TEMP_FIELD_NAME_ATTR = "tempFieldName";

	// non-customizable
	private static final String FRAME_TITLE = "Winds/Temperatures Aloft";

	/**
	 * Built in init with a UTC zone, so data times are labeled in UTC whatever the local zone is.
	 */
	private DateFormat _timeFormat;
	private StationsDataLayer _stationsDL;
	/**
	 * Search radius in kilometers for the closest-station lookups, both in getClosestStation and
	 * in the label set by setContent.
	 */
	private int _maxStationDistanceKm = 300;
	/**
	 * Shared by all retrievals; retrieveData synchronizes on it so only one request runs at a
	 * time, and it must be non-null before any load.
	 */
	private MdvXSectRetrieverServerImpl _retriever;

	/**
	 * When true the retrieval time is the centroid of the time controller's current range,
	 * otherwise the wall-clock time when the retrieval runs.
	 */
	private boolean _useTimeControllerTime = true;
	private ColoredJTable _table;
	private JLabel _dataTimeLabel = new JLabel();
	private JLabel _locationLabel = new JLabel();
	private JLabel _closestStationLabel = new JLabel();

	private String _url;

	private boolean _printWind = true;
	private boolean _printTemp = true;
	private boolean _printRh = true;
	private boolean _printDewp = true;

	private boolean _findClosestStation = true;
	private String _tempFieldName;
	private String _rhFieldName;
	private String _uFieldName;
	private String _vFieldName;

	private boolean _orderByAscendingHeight = true;
	/**
	 * Character widths by fixed column index: 0 height, 1 wind direction, 2 wind speed, 3
	 * temperature, 4 dew point, 5 relative humidity, matching the order in which createTableModel
	 * adds columns.
	 */
	private int[] _columnCharCounts = { 4, 4, 4, 4, 4, 4 };
	private int _frameWidth = 450;

	private DecimalFormat _lonLatFormat = new DecimalFormat("####.000#");
	private DecimalFormat _heightNumberFormat = new DecimalFormat("####.##");

	/**
	 * The most recently started retrieval, used to cancel it when a newer load begins; the
	 * retrieval sets it to null only when it is still the current one.
	 */
	private RetrievalThread _retrievalThread;
	private boolean _animating = false;
	private Color _alternatingRowColor;

	private boolean _createOnLoad = true;

	private String _id = "";
	private String _jamId = null;

	/**
	 * Passed to the retriever as a constraint on every request; setLatestModificationTime updates
	 * it.
	 */
	private Date _latestValidModTime = null;
	private List<VisitableListener> _visitableListeners = new ArrayList<>();

	private boolean _roundWindDirection = false;
	private boolean _modelTempInKelvin = false;

	private static final String ORDER_BY_ASCENDING_HEIGHT_ATTR = "orderByAscendingHeight";

	/**
	 * False until the first loadData, which waits for station data and applies _defaultOrigin once
	 * before setting this flag.
	 */
	private boolean _isInitialized = false;

	/**
	 * Optional origin applied only on the first loadData; null leaves the inherited origin as it
	 * is.
	 */
	private Point2D _defaultOrigin = null;

	/**
	 * Leaves _stationsDL and _retriever null until resolveXMLObjectRefs or the setters supply
	 * them.
	 */
	public SoundingTextTableTool() {
	}

	/**
	 * Rejects a null stations layer at once, because loading data and the closest-station label
	 * both read it.
	 */
	public SoundingTextTableTool(DLContainerView dlcv, String jamId, TimeAnimationController timeAnimCtrlr,
			StationsDataLayer stationsDL) {
		super(dlcv, jamId);
		if (stationsDL == null) {
			throw new NullPointerException("Null StationsDataLayer");
		}
		_stationsDL = stationsDL;
		setTimeAnimationController(timeAnimCtrlr);
	}

	public void setDefaultOrigin(Point2D origin) {
		_defaultOrigin = origin;
	}

	/**
	 * On activation the tool registers as a client of the stations layer, so the stations that
	 * loadData waits for are loaded.
	 */
	public void setActive(boolean active) {
		if (active && _stationsDL != null) {
			_stationsDL.registerViewClient(this);
		}
		super.setActive(active);
	}

	/**
	 * Create the frame and the table shown in it.
	 */
	protected void init() {
		// The pattern appends a literal UTC, and the zone is set to match so the text is true.
		_timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'UTC'");
		_timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		JFrame frame = new JFrame(FRAME_TITLE);
		frame.setLayout(new BorderLayout());
		frame.setSize(_frameWidth, 50);
		setFrame(frame);

		// now initialize the table, set the model later
		_table = new ColoredJTable(new DefaultTableModel(0, 0));
		// The header keeps the size of its current font but uses a plain Dialog face; cells get a
		// plain copy of the same font through MyTableCellRenderer.
		Font oldFont = _table.getTableHeader().getFont();
		_table.setShowGrid(false);
		Font newFont = new Font("Dialog", Font.PLAIN, oldFont.getSize());
		_table.getTableHeader().setFont(newFont);

		Font nonBoldNewFont = FontUtils.convertFontToStyle(newFont, Font.PLAIN);

		_table.getTableHeader().setDefaultRenderer(new MyTableHeaderRenderer());
		_table.setDefaultRenderer(Object.class, new MyTableCellRenderer(nonBoldNewFont));
		_table.setAlternatingIndex(2);
		// The same light gray is used for alternating rows and for the grid color.
		_alternatingRowColor = new Color(220, 220, 220);
		_table.setAlternatingRowColor(_alternatingRowColor);
		// grid in the alternating row color
		_table.setGridColor(_alternatingRowColor);
		_table.setCellSelectionEnabled(false);
		_table.setColumnSelectionAllowed(false);
		_table.setDragEnabled(false);

		// Zero spacing lets cell backgrounds touch, so the row shading forms continuous bands.
		_table.setIntercellSpacing(new Dimension(0, 0));

		// take the focus out of the table
		_table.setFocusable(false);
	}

	protected JMenuBar initMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu printMenu = new JMenu("Print");

		JMenuItem printImageItem = new JMenuItem("Print Image...");
		printImageItem.setMnemonic('p');
		printImageItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImagePrinter printer = new ImagePrinter();
				printer.printImage(getFrame());
			}
		});
		printMenu.add(printImageItem);

		menuBar.add(printMenu);
		return menuBar;
	}

	protected void addComponentsToFrame() {
		// add the table to the frame
		getFrame().setJMenuBar(initMenuBar());

		// Four rows: time, location and closest-station labels, then a 10-pixel strut as a gap
		// above the table.
		JPanel labelPanel = new JPanel(new GridLayout(4, 1));
		labelPanel.setBackground(Color.WHITE);
		_dataTimeLabel.setBackground(Color.WHITE);
		labelPanel.add(_dataTimeLabel);
		labelPanel.add(_locationLabel);
		labelPanel.add(_closestStationLabel);
		labelPanel.add(Box.createVerticalStrut(10));
		getFrame().add(labelPanel, BorderLayout.NORTH);
		getFrame().setBackground(Color.WHITE);
		JPanel tablePanel = new JPanel(new BorderLayout());
		// The table is not inside a scroll pane, which would add the header itself, so the header
		// is placed above it here.
		tablePanel.add(_table.getTableHeader(), BorderLayout.NORTH);
		tablePanel.add(_table, BorderLayout.CENTER);
		getFrame().add(tablePanel, BorderLayout.CENTER);
	}

	/**
	 * After this the stations layer is null, so loadData, getClosestStation and the
	 * closest-station lookup in setContent cannot run again.
	 */
	public void clear() {
		super.clear();
		_stationsDL = null;
	}

	/**
	 * Find the station closest to the given point within the maximum station
	 * distance, or null if there is none.
	 */
	protected Station getClosestStation(double lon, double lat) {
		// At most one station is requested within _maxStationDistanceKm; an empty result gives
		// null.
		Station[] results = _stationsDL.findClosest(lon, lat, _maxStationDistanceKm, 1);

		if (results.length < 1) {
			return null;
		}
		return results[0];
	}

	public StationsDataLayer getStationsDL() {
		return _stationsDL;
	}

	/**
	 * Start an asynchronous retrieval for the current origin, canceling any
	 * retrieval still running.
	 */
	protected void loadData() {
		// While animating no retrieval is started and the title is left unchanged.
		if (_animating) {
			return;
		}
		getFrame().setTitle(FRAME_TITLE + ": Loading data...");

		// Check to see whether this tool was created at start-up before the
		// stations data was loaded. If so, just
		// wait until it is loaded.
		while (!_isInitialized && _stationsDL.getStationsVO() == null) {
			// Sleeps in 100 ms steps; an interrupt only yields and the loop goes on, so this wait
			// ends only once the stations layer has data.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.yield();
			}
		}
		// Runs once: the default origin, if any, replaces the current origin before the first
		// retrieval.
		if (!_isInitialized) {
			// initialize it to the default origin if one is present
			if (_defaultOrigin != null) {
				setOrigin(_defaultOrigin.getX(), _defaultOrigin.getY());
			}
			_isInitialized = true;
		}
		// Records the origin that the loaded data belongs to before the retrieval starts.
		setDataOrigin(getOrigin());
		// An older retrieval is only flagged; it may finish its request, but its result is then
		// dropped instead of overwriting newer content.
		if (_retrievalThread != null) {
			_retrievalThread.cancel();
		}
		// Copies the coordinates so a later origin change cannot affect this retrieval.
		_retrievalThread = new RetrievalThread(new Point2D.Double(getOrigin().getX(), getOrigin().getY()));
		JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommandAsynch(_retrievalThread);
	}

	/**
	 * This method must be called in the Command thread
	 *
	 */
	private void setContent(TableModel tableModel, Point2D.Double point, Date validTime) {
		// A null model means no usable data: the labels are hidden, the table is emptied and the
		// frame shrinks to 20 pixels high; the title is left as the caller set it.
		if (tableModel == null) {
			_dataTimeLabel.setVisible(false);
			_locationLabel.setVisible(false);
			_closestStationLabel.setVisible(false);
			TableModel emptyTableModel = new DefaultTableModel(0, 0);
			_table.setModel(emptyTableModel);
			getFrame().setSize(_frameWidth, 20);
		} else {
			// Here validTime is non-null, because the retrieval passes a model only when it also
			// read the master header time.
			_dataTimeLabel.setText("Data time: " + _timeFormat.format(validTime));
			_dataTimeLabel.setVisible(true);
			_locationLabel.setText(
					"(Lat, Lon) : (" + _lonLatFormat.format(point.getY()) + ", " + _lonLatFormat.format(point.getX()) + ")");
			_locationLabel.setVisible(true);

			// The lookup uses the same distance limit as getClosestStation; when no station is
			// found the label text is not changed.
			_closestStationLabel.setVisible(_findClosestStation);
			if (_findClosestStation) {
				Station[] closestStations = _stationsDL.findClosest(point.getX(), point.getY(), _maxStationDistanceKm, 1);
				if (closestStations != null && closestStations.length > 0) {
					_closestStationLabel.setText("Closest nav point: " + closestStations[0].getStationId());
				}
			}

			getFrame().setTitle(FRAME_TITLE);
			// The model must be installed before setColumnWidths, which sizes the columns of the
			// current column model by index.
			_table.setModel(tableModel);
			setColumnWidths();
			// Keeps the configured width but lets the height follow the labels and the number of
			// rows.
			getFrame().setSize(_frameWidth, (int) getFrame().getPreferredSize().getHeight());
		}
	}

	/**
	 * Asks the retriever for a cross-section at a single point at the given time, in flight-level
	 * units, limited by the latest modification time; exceptions go to the caller, which in
	 * RetrievalThread logs them.
	 */
	protected MdvXSectVO retrieveData(Date time, String url, String[] fieldNames, LonLatPoint point) throws Exception {
		MdvXSectVO valueObject;
		// Allow only one at a time
		synchronized (_retriever) {
			MdvTemporalDataDesc desc = new MdvTemporalDataDescImpl(time, null, fieldNames, new DsUrl(url));
			Map constraints = new HashMap();

			// A path with one point yields a vertical column of values at that location.
			List xsectPoints = new ArrayList();
			xsectPoints.add(point);

			XSectPath path = new XSectPath(xsectPoints);
			constraints.put("XSECT_PATH", path);

			constraints.put("LATEST_MODIFICATION_TIME_CONSTRAINT_NAME", _latestValidModTime);

			// The retriever is asked for flight levels; createTableModel may convert the axis
			// again, depending on the vertical type.
			Unit flUnit = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager().getUnit("FL");
			if (flUnit == null) {
				throw new IllegalStateException("Can't find flight level unit in UnitManager");
			}
			constraints.put("ALTITUDE_UNITS", flUnit);
			valueObject = (MdvXSectVO) _retriever.retrieve(desc, constraints);
		}
		return valueObject;
	}

	/**
	 * Builds one row per vertical level with only the enabled columns; returns null for a null
	 * input, for fewer than two levels, or when any exception occurs, which is logged.
	 */
	protected TableModel createTableModel(MdvXSectVO valueObject) {
		if (valueObject == null) {
			return null;
		}
		try {
			valueObject.getMdvFile();

			// first element in dimension is x, then y, then z
			float[] tempValues = valueObject.getValuesAsFloatArray(_tempFieldName);
			float[] rhValues = valueObject.getValuesAsFloatArray(_rhFieldName);

			float[] uValues = valueObject.getValuesAsFloatArray(_uFieldName);
			float[] vValues = valueObject.getValuesAsFloatArray(_vFieldName);
			// uValues, vValues and tempValues are indexed up to this count without a length check;
			// a shorter array throws, which the catch below turns into a null model.
			int valueCount = valueObject.getZCount();
			List<String> columnNamesList = new ArrayList<String>();
			// first column: height
			String heightColumnStr = "<html><tt><center><b>Height</b><BR>";
			valueObject.getXCount();
			int zCount = valueObject.getZCount();
			// A sounding with fewer than two levels yields no table; the caller then shows empty
			// content.
			if (zCount < 2) {
				_log.log(RapLogLevel.DVLPR_WARNING, getId() + ": < 2 vlevels in sounding text.");
				return null;
			}

			// set the height units
			float[] vlevels = (float[]) valueObject.getValues(MdvVO.ALTITUDE_AXIS_NAME);
			double[] doubleVlevels = new double[vlevels.length];
			for (int i = 0; i < vlevels.length; i++) {
				doubleVlevels[i] = vlevels[i];
			}
			// The axis is shown in millibars for pressure data and in flight levels for
			// flight-level data, converting when the unit differs; any other vertical type throws
			// and the table is not built.
			Unit altUnit = valueObject.getUnit(MdvVO.ALTITUDE_AXIS_NAME);
			// Enforce millibars or flight level units, depending on the
			// vlevel type of the data
			Enumeration vlevel_header_enum = valueObject.getReplyMsg().getPartsByType(MdvMsg.VLEVEL_HEADER_PART);
			VlevelHeaderPart vlevel_part = new VlevelHeaderPart((DsMsgPart) vlevel_header_enum.nextElement());
			VlevelHdr vlevelHdr = vlevel_part.getVlevelHdr();
			// Only the first level type is checked, so the whole column is treated as having that
			// type.
			int type = vlevelHdr.getVlevelTypes()[0];
			Unit desiredAltUnit;
			switch (type) {
			case Mdv.VERT_TYPE_PRESSURE:
				desiredAltUnit = Unit.MILLIBARS_UNIT;
				break;
			case Mdv.VERT_FLIGHT_LEVEL:
				desiredAltUnit = Unit.FLIGHT_LEVEL_UNIT;
				break;
			default:
				throw new IllegalStateException("Unsupported Vlevel type");
			}

			if (!altUnit.equals(desiredAltUnit)) {
				UnitConverter altConverter = UnitConverter.createConverter(altUnit, desiredAltUnit);
				doubleVlevels = altConverter.convert(doubleVlevels);
				altUnit = desiredAltUnit;
			}

			// The header shows the unit symbol after conversion, so the label matches the numbers
			// below it.
			heightColumnStr = heightColumnStr + altUnit.getSymbol() + "</center></tt></html>";
			columnNamesList.add(heightColumnStr);

			// Header columns are added in the same order as row cells below; the two must stay in
			// step, and setColumnWidths assumes the same order.
			if (_printWind) {
				columnNamesList.add("<html><tt><center><b>Wdirn</b><BR>degT</center></tt></html>");
				columnNamesList.add("<html><tt><center><b>Wspd</b><BR>kts</center></tt></html>");
			}
			if (_printTemp)
				columnNamesList.add("<html><tt><center><b>Temp</b><BR>C</center></tt></html>");
			if (_printDewp)
				columnNamesList.add("<html><tt><center><b>Dewp</b><BR>C</center></tt></html>");
			if (_printRh)
				columnNamesList.add("<html><tt><center><b>Rh</b><BR>%</center></tt></html>");

			String[] columnNames = columnNamesList.toArray(new String[] {});
			List<String[]> valuesList = new ArrayList<>();
			// Rows follow the order of the vertical levels as returned; they are reversed
			// afterwards if ascending order is turned off.
			for (int i = 0; i < valueCount; i++) {
				List<String> rowList = new ArrayList<>();

				rowList.add(_heightNumberFormat.format(doubleVlevels[i]) + "");
				if (_printWind) {
					String wdirStr = "***";
					String wspdStr = "***";
					float uValue = uValues[i];
					float vValue = vValues[i];
					// Wind cells show *** unless both components are neither missing nor bad.
					if (!valueObject.isMissingValue(_uFieldName, uValue) && !valueObject.isBadValue(_uFieldName, uValue)
							&& !valueObject.isMissingValue(_vFieldName, vValue)
							&& !valueObject.isBadValue(_vFieldName, vValue)) {
						double speed = Math.sqrt(uValue * uValue + vValue * vValue);
						double dir;
						// Calm air has no defined direction, so it is shown as 0.
						if (uValue == 0 && vValue == 0) {
							dir = 0;
						} else {
							// atan2(u, v) lies in -180..180, and adding 180 gives 0..360. Example:
							// u=10, v=0 gives 90, then 270; u=0, v=-10 gives 180, then 360.
							dir = Math.atan2(uValue, vValue) * (180.0 / Math.PI);
							// calculate direction relative to <0,1> (straight north)
							dir += 180;
						}
						int idirn;
						// Rounding to tens, for example: 273 becomes 27 times 10, so 270; 3
						// becomes 0 and is then shown as 360.
						if (_roundWindDirection) {
							idirn = (int) Math.round(dir / 10);
							idirn = idirn * 10;
							// don't do "000"
							if (idirn == 0)
								idirn = 360;
						} else {
							// Half-up rounding; 359.6 becomes 360, and values near 0 can show as
							// 0.
							idirn = (int) Math.floor(dir + 0.5);
						}
						wdirStr = idirn + "";
						// Adds 0.5 before truncating; speed is never negative, so 10.5 becomes 11
						// and 10.4 becomes 10.
						wspdStr = (int) (speed + 0.5) + "";
					}
					rowList.add(wdirStr);
					rowList.add(wspdStr);

				}
				float temp = 0.0f;
				boolean tempMissing = false;
				// The temperature is read when dew point is enabled too, because the dew point is
				// computed from it.
				if (_printTemp || _printDewp) {
					temp = tempValues[i];
					if (valueObject.isMissingValue(_tempFieldName, temp) || valueObject.isBadValue(_tempFieldName, temp)) {
						tempMissing = true;
					}

					if (!tempMissing && _modelTempInKelvin) {
						// Converts Kelvin to Celsius by subtracting 273.15, e.g. 288.15 becomes
						// 15.0. Missing or bad values are left as they are.
						temp -= PhysicsLib.KELVIN_MINUS_CELSIUS;
					}
					// floor(t+0.5) rounds half up: -3.5 becomes -3 and -3.6 becomes -4.
					if (tempMissing && _printTemp) {
						rowList.add("****");
					} else if (_printTemp) {
						// remove the decimal
						rowList.add("" + (int) Math.floor(temp + 0.5));
					}
				}
				float rh;
				boolean rhmissing = false;

				// A humidity array shorter than the level count is padded with the missing value,
				// so those rows show **** instead of throwing.
				if (rhValues.length < i + 1) {
					rh = valueObject.getMissingValue();
				} else {
					rh = rhValues[i];
				}
				if (valueObject.isMissingValue(_rhFieldName, rh) || valueObject.isBadValue(_rhFieldName, rh)) {
					rhmissing = true;
				}

				if (_printDewp) {
					if (tempMissing || rhmissing) {
						rowList.add("****");
					} else {
						// Uses the temperature after any Kelvin conversion, so both inputs are in
						// Celsius when the model temperature is in Kelvin.
						double dp = PhysicsLib.calcDewPoint(temp, rh);
						rowList.add("" + (int) Math.floor(dp + 0.5));
					}
				}

				if (_printRh) {
					if (rhmissing) {
						rowList.add("****");
					} else {
						rowList.add("" + (int) Math.floor(rh + 0.5));
					}
				}

				String[] row = rowList.toArray(new String[] {});
				valuesList.add(row);
			}

			// Reversal happens after all rows are built, so each row stays paired with its own
			// height.
			if (!_orderByAscendingHeight)
				Collections.reverse(valuesList);

			String[][] values = valuesList.toArray(new String[][] {});
			return new DefaultTableModel(values, columnNames);
		} catch (Exception e) {
			// Any failure while building, including an unsupported vertical type or a short array,
			// gives a null model and empty content.
			LoggerUtils.logStackTrace(_log, e);
			return null;
		}
	}

	/**
	 * Splits the frame width among the shown columns by their character counts. Example: all six
	 * columns at 4 characters each gives 24, 450/24 = 18 pixels per character, so 72 pixels per
	 * column; with wind off, 16 characters give 28 pixels per character and 112-pixel columns.
	 */
	protected void setColumnWidths() {
		// total number of characters
		int totalChars = 0;
		for (int displayedColumnWidth : _columnCharCounts) {
			totalChars += displayedColumnWidth;
		}
		if (!_printWind) {
			totalChars -= _columnCharCounts[1] + _columnCharCounts[2];

		}
		if (!_printTemp) {
			totalChars -= _columnCharCounts[3];
		}
		if (!_printDewp) {
			totalChars -= _columnCharCounts[4];
		}
		if (!_printRh) {
			totalChars -= _columnCharCounts[5];
		}
		// Integer division, so a few pixels of the frame width may be left over.
		int characterWidth = _frameWidth / totalChars;
		int skippedColumns = 0;
		// skippedColumns maps the fixed index to the table's column index; with wind off,
		// temperature (index 3) becomes table column 1.
		for (int i = 0; i < _columnCharCounts.length; i++) {
			if (((i == 1 || i == 2) && !_printWind) || (i == 3 && !_printTemp) || (i == 4 && !_printDewp)
					|| (i == 5 && !_printRh)) {
				skippedColumns++;
			} else {
				int columnCharCount = _columnCharCounts[i];
				int curColumnWidth = columnCharCount * characterWidth;
				_table.getTableHeader().getColumnModel().getColumn(i - skippedColumns).setPreferredWidth(curColumnWidth);
			}
		}
	}

	/**
	 * Runs one retrieval for a fixed origin. Cancellation is checked before the request and again
	 * before posting the result, so a canceled run never changes the display.
	 */
	private class RetrievalThread extends JadeCommand {
		private boolean _canceled = false;
		private Point2D.Double _origin;

		public RetrievalThread(Point2D.Double origin) {
			_origin = origin;
		}

		/**
		 * Runs on the JAM's asynchronous executor; UI changes go through a command passed to
		 * executeCommand so that setContent runs in the command thread.
		 */
		public void execute() {
			TableModel retrievedTableModel = null;
			/*
			 * Get the time of the click from the time controller.
			 */
			Date time = new Date();
			if (_useTimeControllerTime) {
				time = getTimeAnimationController().getTimeController().getCurrentTimeRange().getTimeCentroid();
			}

			// Both the flag check and cancel lock this object, so cancel and this check cannot
			// interleave.
			synchronized (this) {
				if (_canceled) {
					return;
				}
			}

			// Only configured field names are requested; a null name leaves its field out of the
			// request.
			List<String> fieldNamesList = new ArrayList<>();
			if (_uFieldName != null) {
				fieldNamesList.add(_uFieldName);
			}
			if (_vFieldName != null) {
				fieldNamesList.add(_vFieldName);
			}
			if (_tempFieldName != null) {
				fieldNamesList.add(_tempFieldName);
			}
			if (_rhFieldName != null) {
				fieldNamesList.add(_rhFieldName);
			}
			Exception thrownException = null;
			MdvXSectVO valueObject = null;
			try {
				valueObject = retrieveData(time, _url, fieldNamesList.toArray(new String[] {}), LonLatPoint.convert(_origin));
				retrievedTableModel = createTableModel(valueObject);
			} catch (Exception e) {
				LoggerUtils.logStackTrace(_log, e);
				thrownException = e;
			}

			final Exception finalException = thrownException;
			// The result is posted while holding the lock, so a cancel that arrives later cannot
			// slip in between the check and the hand-off.
			synchronized (this) {
				if (!_canceled) {
					TableModel tableModel = retrievedTableModel;
					Date dataValidTime;
					// On an exception or a null result no valid time is set and the model is null,
					// so setContent hides the content.
					if (finalException != null) {
						getFrame().setTitle(FRAME_TITLE + ": error loading data");
						dataValidTime = null;
					} else if (valueObject == null) {
						getFrame().setTitle(FRAME_TITLE + ": no data found for click point");
						dataValidTime = null;
					} else {

						// The valid time is the centroid from the first master header part of the
						// reply message.
						Enumeration master_header_enum = valueObject.getReplyMsg().getPartsByType(MdvMsg.MASTER_HEADER_PART);
						MasterHeaderPart master_part = new MasterHeaderPart((DsMsgPart) master_header_enum.nextElement());
						MasterHdr masterHdr = master_part.getMasterHeader();
						dataValidTime = masterHdr.getTimeCentroid();
					}
					try {
						JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new JadeCommand() {
							public void execute() {
								setContent(tableModel, _origin, dataValidTime);
								// Clears the reference only if no newer retrieval has replaced it,
								// so a running load can still be canceled.
								if (_retrievalThread == RetrievalThread.this) {
									_retrievalThread = null;
								}
							}
						});
					} catch (Exception e) {
						LoggerUtils.logStackTrace(_log, e);
					}
				}
			}
		}

		public void cancel() {
			synchronized (this) {
				_canceled = true;
			}
		}
	}

	// JadeXMLizable methods

	/**
	 * Get the unqualified element name, WITHOUT the package name
	 *
	 * @return The element name
	 */
	public String getXMLElementName() {
		return SOUNDING_TEXT_TABLE_TOOL;
	}

	/**
	 * A retriever, a stations layer and a URL are required and throw if absent; the other
	 * attributes are optional, and missing ones keep the current values.
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);

		MdvXSectRetrieverServerImpl retriever = (MdvXSectRetrieverServerImpl) ReferencedObjectUtils
				.resolveReferencedObject(element, RETRIEVER_ELEM, bucket);
		if (null == retriever) {
			throw new InvalidXMLException("SpdbMetar Retriever required for DecodedMetarsTableTool with id " + getId());
		}
		_retriever = retriever;

		StationsDataLayer stationsDL = (StationsDataLayer) ReferencedObjectUtils.resolveReferencedObject(element,
				STATIONS_DL_ELEM, bucket);
		if (null == stationsDL) {
			throw new InvalidXMLException("Stations DL required for DecodedMetarsTableTool with id " + getId());
		}
		_stationsDL = stationsDL;

		Attribute urlAttr = JadeXMLUtils.getReqdAttribute(element, URL_ATTR);
		setUrl(urlAttr.getValue());

		// Attribute getIntValue and getBooleanValue throw on text that cannot be parsed, so bad
		// values stop the load.
		Attribute frameWidthAttr = element.getAttribute(FRAME_WIDTH_ATTR);
		if (frameWidthAttr != null) {
			setFrameWidth(frameWidthAttr.getIntValue());
		}

		Attribute maxStationDistanceKm = element.getAttribute(MAX_STATION_DISTANCE_KM_ATTR);
		if (maxStationDistanceKm != null) {
			_maxStationDistanceKm = maxStationDistanceKm.getIntValue();
		}

		Attribute uFieldNameAttr = element.getAttribute(U_FIELD_NAME_ATTR);
		if (uFieldNameAttr != null) {
			_uFieldName = uFieldNameAttr.getValue();
		}

		Attribute vFieldNameAttr = element.getAttribute(V_FIELD_NAME_ATTR);
		if (vFieldNameAttr != null) {
			_vFieldName = vFieldNameAttr.getValue();
		}

		Attribute rhFieldNameAttr = element.getAttribute(RH_FIELD_NAME_ATTR);
		if (rhFieldNameAttr != null) {
			_rhFieldName = rhFieldNameAttr.getValue();
		}

		Attribute tempFieldNameAttr = element.getAttribute(TEMP_FIELD_NAME_ATTR);
		if (tempFieldNameAttr != null) {
			_tempFieldName = tempFieldNameAttr.getValue();
		}

		Attribute orderByAscHeightAttr = element.getAttribute(ORDER_BY_ASCENDING_HEIGHT_ATTR);
		if (orderByAscHeightAttr != null) {
			_orderByAscendingHeight = orderByAscHeightAttr.getBooleanValue();
		}
	}

	/**
	 * Writes back the attributes that resolveXMLObjectRefs reads; field names that are null are
	 * left out. The print flags, wind rounding and closest-station options are not written.
	 */
	public Element toXML(Map bucket) {
		Element elem = super.toXML(bucket);
		if (elem == null) {
			return null;
		}
		JadeXMLUtils.setAttributeOrContent(elem, _retriever, RETRIEVER_ELEM, getJAMId());
		JadeXMLUtils.setAttributeOrContent(elem, _stationsDL, STATIONS_DL_ELEM, getJAMId());
		elem.setAttribute(URL_ATTR, _url);
		elem.setAttribute(FRAME_WIDTH_ATTR, _frameWidth + "");
		elem.setAttribute(MAX_STATION_DISTANCE_KM_ATTR, _maxStationDistanceKm + "");
		if (_uFieldName != null) {
			elem.setAttribute(U_FIELD_NAME_ATTR, _uFieldName);
		}
		if (_vFieldName != null) {
			elem.setAttribute(V_FIELD_NAME_ATTR, _vFieldName);
		}
		if (_rhFieldName != null) {
			elem.setAttribute(RH_FIELD_NAME_ATTR, _rhFieldName);
		}
		if (_tempFieldName != null) {
			elem.setAttribute(TEMP_FIELD_NAME_ATTR, _tempFieldName);
		}
		elem.setAttribute(ORDER_BY_ASCENDING_HEIGHT_ATTR, _orderByAscendingHeight + "");

		return elem;
	}

	/**
	 * An equal time, including null against null, returns early so the data is not revalidated for
	 * no change.
	 */
	public void setLatestModificationTime(Date time) {
		if (EqualsUtil.nullEquals(time, _latestValidModTime)) {
			// don't do anything if it hasn't changed
			return;
		}
		_latestValidModTime = time;
		revalidateData();
	}

	public void setRetriever(MdvXSectRetrieverServerImpl retriever) {
		_retriever = retriever;
	}

	public MdvXSectRetrieverServerImpl getRetriever() {
		return _retriever;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public String getUrl() {
		return _url;
	}

	public void setTempFieldName(String tempFieldName) {
		_tempFieldName = tempFieldName;
	}

	public String getTempFieldName() {
		return _tempFieldName;
	}

	public void setRhFieldName(String rhFieldName) {
		_rhFieldName = rhFieldName;
	}

	public String getRhFieldName() {
		return _rhFieldName;
	}

	public void setUFieldName(String uFieldName) {
		_uFieldName = uFieldName;
	}

	public String getUFieldName() {
		return _uFieldName;
	}

	public void setVFieldName(String vFieldName) {
		_vFieldName = vFieldName;
	}

	public String getVFieldName() {
		return _vFieldName;
	}

	public void setFindClosestStation(boolean findClosestStation) {
		_findClosestStation = findClosestStation;
	}

	public void setPrintDewp(boolean printDewp) {
		_printDewp = printDewp;
	}

	public void setPrintRh(boolean printRh) {
		_printRh = printRh;
	}

	/**
	 * The print flags take effect on the next table build, because createTableModel and
	 * setColumnWidths read them each time.
	 */
	public void setPrintWind(boolean printWind) {
		_printWind = printWind;
	}

	public void setPrintTemp(boolean printTemp) {
		_printTemp = printTemp;
	}

	public void setOrderByAscendingHeight(boolean orderByAscendingHeight) {
		_orderByAscendingHeight = orderByAscendingHeight;
	}

	public void setMaxStationDistanceKm(int maxStationDistanceKm) {
		_maxStationDistanceKm = maxStationDistanceKm;
	}

	public void setRoundWindDirection(boolean roundWindDirection) {
		_roundWindDirection = roundWindDirection;
	}

	public void acceptVisitor(Visitor visitor) {
		visitor.visit(this);
	}

	public void addVisitableListener(VisitableListener listener) {
		_visitableListeners.add(listener);
	}

	/**
	 * Returns a new empty list each call, so there are no child visitables to traverse.
	 */
	public List getChildVisitables() {
		return new ArrayList(0);
	}

	// we do not lock access to the data
	public VisitorLock getVisitorLock() {
		return null;
	}

	/**
	 * Always throws, in line with isLockable returning false and getVisitorLock returning null.
	 */
	public void setVisitorLock(VisitorLock visitorLock) {
		throw new UnsupportedOperationException("Not supported by this Visitable");
	}

	public boolean isLockable() {
		return false;
	}

	public void removeVisitableListener(VisitableListener listener) {
		_visitableListeners.remove(listener);
	}

	public void removeAllVisitableListeners() {
		_visitableListeners.clear();
	}

	/**
	 * Calls getFrame, so the frame must already exist; the height goes back to 50 until setContent
	 * resizes it.
	 */
	public void setFrameWidth(int frameWidth) {
		_frameWidth = frameWidth;
		getFrame().setSize(_frameWidth, 50);
	}

	/**
	 * Centers header text and copies the colors and font of the table header, with the
	 * look-and-feel's header cell border.
	 */
	private class MyTableHeaderRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JLabel label = (JLabel) getDefaultTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(JLabel.CENTER);
			return label;
		}

		protected Component getDefaultTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
			}
			// A null header value is shown as empty text.
			setText((value == null) ? "" : value.toString());
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}

	/**
	 * Draws every data cell centered in the plain font given at construction, replacing the font
	 * chosen by the default renderer.
	 */
	public class MyTableCellRenderer extends DefaultTableCellRenderer {
		private Font _font;

		public MyTableCellRenderer(Font f) {
			_font = f;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setFont(_font);
			label.setHorizontalAlignment(JLabel.CENTER);
			return label;
		}
	}

}
