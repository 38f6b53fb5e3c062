/*
 * Exports an MDV layer's grid as an Arc ASCII text file. The constructor copies the grid size,
 * lower-left corner and cell width from the layer's MdvVO. execute opens a save dialog, and
 * convertData writes the six header lines, then the values from the top row down. Bad and missing
 * cells are written as no_data_value. The setters change the header fields after construction, so
 * they must be called before execute to affect the file.
 */
package edu.lorvalix.rap.jade.extensions.mdv.menu;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.util.io.SimpleFileFilter;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class ExportAsciiCommand extends MenuCommand {

    MdvVO _mdvData = null;
    int ncols = 0;
    int nrows = 0;
    double xLowerLeftCorner = 0;					// minX
    double yLowerLeftCorner = 0;					// minY
    double cellsize = 0;							// gridCellWidth, assumes dx and dy are equal
    /**
     * Written as the nodata_value header line and substituted for every bad or missing cell.
     */
    float no_data_value = -9999;
    float mdvScale = 1f;
    float mdvBias = 0f;
    float badValue = 0f;
    float missingValue = 0f;

    private String[] extensions = { "txt" };
    private SimpleFileFilter filter = new SimpleFileFilter("Text files");
    private String baseDirectory = null;

    private static final Logger _log = Logger.getLogger(ExportAsciiCommand.class.getName());

    public ExportAsciiCommand(Object dataLayer) {
        super("Export Arc ascii");

        // With no view clients the constructor returns before setIsEnabled(true) and before any
        // grid field is read, so _mdvData stays null and the header fields keep their zero
        // defaults.
        if (((MdvDataLayer) dataLayer).hasViewClients() == false) {
            return;
        }
        setIsEnabled(true);
        _mdvData = (MdvVO) ((MdvDataLayer) dataLayer).getValueObject();
        ncols = _mdvData.getXCount();
        nrows = _mdvData.getYCount();
        xLowerLeftCorner = _mdvData.getGridMinX();
        yLowerLeftCorner = _mdvData.getGridMinY();
        // Only the cell width is taken, because the Arc header has a single cellsize for both
        // axes.
        cellsize = _mdvData.getGridCellWidth();
    }

    @Override
    public void execute() {
        launchChooser();
    }

    /************************************************************************************
     * Launches a JFileChooser
     ***********************************************************************************/
    public void launchChooser() {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(filter);
            // With a null parent the dialog is not attached to any window.
            int returnval = chooser.showSaveDialog(null);

            if (returnval == JFileChooser.ERROR_OPTION) {
                _log.log(RapLogLevel.DVLPR_WARNING, "ExportAsciiCommand Could not open requested file");
            } else if (returnval == JFileChooser.CANCEL_OPTION) {
                _log.log(RapLogLevel.METHOD_BOUNDARY, "ExportAsciiCommand user canceled open selection");
                //Don't change baseDirectory unless there was a return of 0
            } else if (returnval == JFileChooser.APPROVE_OPTION) {
                // baseDirectory is updated only when the user approves a file.
                baseDirectory = chooser.getCurrentDirectory().toString();
                String separator = System.getProperty("file.separator");
                // The path is the chooser's current directory plus the bare selected name; no .txt
                // extension is added.
                String fileName = baseDirectory + separator + chooser.getSelectedFile().getName();
                convertData(fileName);
            } else {
                _log.warning("ExportAsciiCommand something very unexpected happened in JFileChooser ");
            }
        } catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING, "ExportAsciiCommand something went wrong with writing a text file " + t.getMessage());
        }
    }

    /************************************************************************************
     * Writes the layer's data to the given file in Arc ASCII grid format
     *
     * @param filename
     ***********************************************************************************/
    public void convertData(String filename) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is. The
        // pattern gives two decimals and no forced integer digit, e.g. 3.14159 becomes "3.14", 0.5
        // becomes ".50" and -9999 becomes "-9999.00".
        DecimalFormat df = new DecimalFormat("####.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        try (FileWriter fw = new FileWriter(filename)) {
            fw.write("ncols " + ncols + "\n");
            fw.write("nrows " + nrows + "\n");
            fw.write("xllcorner " + xLowerLeftCorner + "\n");
            fw.write("yllcorner " + yLowerLeftCorner + "\n");
            fw.write("cellsize " + cellsize + "\n");
            fw.write("nodata_value " + no_data_value + "\n");
            //Store data in variable
            float[] data = _mdvData.getValuesAsFloatArray();
            //Read through data array from upper-left corner
            for (int rowIndex = nrows - 1; rowIndex >= 0; rowIndex--) {
                //Rows are written from the top row down
                for (int colIndex = 0; colIndex < ncols; colIndex++) {
                    // Values are row-major with row 0 at the bottom, while Arc ASCII starts at the
                    // top, hence the descending row loop. For example, ncols=4, rowIndex=2,
                    // colIndex=1 gives cellIndex 9.
                    int cellIndex = (rowIndex * ncols) + colIndex;
                    float fValue = data[cellIndex];
                    // The raw value is checked against the MdvVO's bad and missing markers before
                    // formatting, so those cells print as the nodata value.
                    if (_mdvData.isBadValue(fValue) ||
                            _mdvData.isMissingValue(fValue)) {
                        fValue = no_data_value;
                    }
                    //Format the data for nicer output
                    fw.write(" " + df.format(fValue));
                    //End each row with a newline
                    if (((cellIndex + 1) % ncols) == 0) {
                        // The row ends at its last column: with ncols=4, cellIndex 11 gives 12 % 4
                        // == 0.
                        fw.write("\n");
                    }
                }
            }
            fw.close();
        } catch (Throwable t) {
            // Write failures are logged and swallowed here, so launchChooser's own catch never
            // sees them.
            _log.log(RapLogLevel.SEVERE, "Problem openeing file for output " + t);
        }
    }

    /**
     * @return Returns the cellsize.
     */
    public double getCellsize() {
        return cellsize;
    }

    /**
     * @return Returns the ncols.
     */
    public int getNcols() {
        return ncols;
    }

    /**
     * @return Returns the no_data_value.
     */
    public float getNo_data_value() {
        return no_data_value;
    }

    /**
     * @return Returns the xLowerLeftCorner.
     */
    public double getXLowerLeftCorner() {
        return xLowerLeftCorner;
    }

    /**
     * @return Returns the yLowerLeftCorner.
     */
    public double getYLowerLeftCorner() {
        return yLowerLeftCorner;
    }

    /**
     * @return Returns the nrows.
     */
    public int getNrows() {
        return nrows;
    }

    /**
     * @param cellsize
     *            The cellsize to set.
     */
    public void setCellsize(double cellsize) {
        this.cellsize = cellsize;
    }

    /**
     * @param ncols
     *            The ncols to set.
     */
    public void setNcols(int ncols) {
        this.ncols = ncols;
    }

    /**
     * @param no_data_value
     *            The no_data_value to set.
     */
    public void setNo_data_value(int no_data_value) {
        // The int argument is widened to the float field.
        this.no_data_value = no_data_value;
    }

    /**
     * @param nrows
     *            The nrows to set.
     */
    public void setNrows(int nrows) {
        this.nrows = nrows;
    }

    /**
     * @param xLowerLeftCorner
     *            The xLowerLeftCorner to set.
     */
    public void setXLowerLeftCorner(double xLowerLeftCorner) {
        this.xLowerLeftCorner = xLowerLeftCorner;
    }

    /**
     * @param yLowerLeftCorner
     *            The yLowerLeftCorner to set.
     */
    public void setY_ll_corner(double yLowerLeftCorner) {
        this.yLowerLeftCorner = yLowerLeftCorner;
    }
}
