/*
 * Checks how portfolio columns read their values. The first test builds a position from tagged
 * fields and takes columns from their factories, casting each to SectionRow. It compares
 * formatValue before and after a live record for the same conidex exists in AppConfig's record
 * manager. The other two tests only compare column keys: the current column against the previous
 * one, and the total benefits columns against AskColumn's keys.
 */
package portfolio.columns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import control.AppConfig;
import control.Record;
import portfolio.PortfolioPosition;

/** The portfolio columns show the value of the contract's live record when it has one, else the position's own. */
@RunWith(RobolectricTestRunner.class)
public class SectionRowTest {

    @Test
    public void aColumnReadsTheLiveRecordBeforeThePosition() {
        PortfolioPosition position = new PortfolioPosition();
        // The conidex 8314@SMART is what ties this position to the record created further down
        // with the same string.
        position.addField(FieldTags.CONIDEX.create("8314@SMART"));
        position.addField(PortfolioPosition.MARKET_VALUE.create("1000.00"));
        position.addField(FieldTags.POSITION.create("10"));
        SectionRow marketValue = (SectionRow) MarketValueColumn.createColumn().column();
        SectionRow quantity = (SectionRow) PositionColumn.createColumn().column();
        // No record exists yet, so the column shows the position's own 1000.00.
        assertEquals("1000.00", marketValue.formatValue(position));

        // Only the market value is set on the record, so the quantity column below must still fall
        // back to the position's 10.
        Record record = AppConfig.getRecordManager().getOrCreateRecord(new ConidEx("8314@SMART"), null, null);
        record.liveValues.set(PortfolioPosition.MARKET_VALUE.getId(), "1012.50");
        assertEquals("1012.50", marketValue.formatValue(position));
        // the record has no position of its own: the position's
        assertEquals("10", quantity.formatValue(position));
    }

    @Test
    public void theCurrentAndThePreviousTimeValuePercentColumnsHaveKeysOfTheirOwn() {
        SectionRow current = (SectionRow) PortfolioTimeValuePctColumn.createColumn().column();
        SectionRow previous = (SectionRow) PortfolioTimeValuePctColumn.createPrevColumn().column();
        // Each factory has a plain and a previous-value variant, and the test requires the two
        // variants to report different keys.
        assertNotEquals(current.getKeyOfColumn(), previous.getKeyOfColumn());
    }

    @Test
    public void theTotalBenefitsColumnHasKeysOtherThanTheAskColumns() {
        assertNotEquals(AskColumn.keyId, ((SectionRow) TotalBenefitsColumn.createColumn().column()).getKeyOfColumn());
        assertNotEquals(AskColumn.prevKeyId, ((SectionRow) TotalBenefitsColumn.createPrevColumn().column()).getKeyOfColumn());
    }
}
