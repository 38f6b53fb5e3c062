package edu.lorvalix.rap.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.lorvalix.rap.util.unit.AtomicUnitType;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.unit.UnitType;

import org.junit.Test;

public class UnitsXmlReaderTest
{
    @Test
    public void readsDerivedUnitsAndRefusesBadFormulas() throws Exception
    {
        UnitManager manager = new UnitManager();
        new UnitsXmlReader(getClass().getResource("test-units.xml")).readUnits(manager);

        Unit newton = manager.getUnit("N");
        assertNotNull(newton);
        assertEquals("Newtons", newton.getName());
        UnitType force = new UnitType(new AtomicUnitType[] {
            new AtomicUnitType(AtomicUnitType.MASS, 1),
            new AtomicUnitType(AtomicUnitType.LENGTH, 1),
            new AtomicUnitType(AtomicUnitType.TIME, -2) });
        assertEquals(force, newton.getUnitType());
        assertEquals(3.0, newton.getConversion().convert(3.0), 1e-12);

        // a unit built on a unit read earlier, with a number factor and mixed * and /
        Unit hPa = manager.getUnit("hPa");
        assertNotNull(hPa);
        assertEquals(Unit.PASCALS_UNIT.getUnitType(), hPa.getUnitType());
        assertEquals(1013.25, hPa.getConversion().convert(101325.0), 1e-9);

        // a bad formula is skipped and the rest of the file still loads
        assertNull(manager.getUnit("bad1"));
        assertNull(manager.getUnit("bad2"));
    }
}
