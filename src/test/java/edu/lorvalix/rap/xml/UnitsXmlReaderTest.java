/*
 * Loads unit definitions from XML into a UnitManager with UnitsXmlReader and checks the resulting
 * units. The first test uses a resource file and checks a derived unit, a unit built on one read
 * earlier, and bad formulas that must be skipped. The second writes a one-unit file at run time to
 * check that a negative power inverts both the dimension and the conversion.
 */
package edu.lorvalix.rap.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.lorvalix.rap.util.unit.AtomicUnitType;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.unit.UnitType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnitsXmlReaderTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void readsDerivedUnitsAndRefusesBadFormulas() throws Exception
    {
        UnitManager manager = new UnitManager();
        // getResource looks the name up relative to this class's package, so test-units.xml sits
        // beside the class on the test classpath.
        new UnitsXmlReader(getClass().getResource("test-units.xml")).readUnits(manager);

        Unit newton = manager.getUnit("N");
        assertNotNull(newton);
        assertEquals("Newtons", newton.getName());
        // Force is mass times length over time squared, as atomic types with powers 1, 1 and -2.
        UnitType force = new UnitType(new AtomicUnitType[] {
            new AtomicUnitType(AtomicUnitType.MASS, 1),
            new AtomicUnitType(AtomicUnitType.LENGTH, 1),
            new AtomicUnitType(AtomicUnitType.TIME, -2) });
        assertEquals(force, newton.getUnitType());
        // N converts to the base units with a factor of 1, so 3 stays 3.
        assertEquals(3.0, newton.getConversion().convert(3.0), 1e-12);

        // a unit built on a unit read earlier, with a number factor and mixed * and /
        Unit hPa = manager.getUnit("hPa");
        assertNotNull(hPa);
        // hPa must have the same dimensions as pascals.
        assertEquals(Unit.PASCALS_UNIT.getUnitType(), hPa.getUnitType());
        // 101325 Pa divided by 100 gives 1013.25 hPa.
        assertEquals(1013.25, hPa.getConversion().convert(101325.0), 1e-9);

        // a bad formula is skipped and the rest of the file still loads
        assertNull(manager.getUnit("bad1"));
        assertNull(manager.getUnit("bad2"));
    }

    @Test
    public void aNegativePowerInvertsTheConversion() throws Exception
    {
        File units = _tmp.newFile("units.xml");
        FileOutputStream out = new FileOutputStream(units);
        // A single unit defined as km to the power -1.
        out.write("<Units><Unit name=\"Per kilometer\" symbol=\"perkm\" definition=\"km^-1\"/></Units>"
            .getBytes("UTF-8"));
        out.close();
        UnitManager manager = new UnitManager();
        new UnitsXmlReader(units.toURI().toURL()).readUnits(manager);

        Unit perKm = manager.getUnit("perkm");
        assertNotNull(perKm);
        // The power -1 leaves length to the power -1 as the only dimension.
        assertEquals(new UnitType(new AtomicUnitType[] {
            new AtomicUnitType(AtomicUnitType.LENGTH, -1) }), perKm.getUnitType());
        // once per meter is a thousand times per kilometer
        assertEquals(1000.0, perKm.getConversion().convert(1.0), 1e-9);
    }
}
