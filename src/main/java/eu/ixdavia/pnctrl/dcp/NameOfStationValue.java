/*
 * Reads and writes the name of station, a string that fills a block's value.
 */
package eu.ixdavia.pnctrl.dcp;

public final class NameOfStationValue extends AbstractValue {
    @Override
    public boolean isSupported(ValueBlock block) {
        // An empty value is not accepted, so a supported block always holds at least one name
        // byte.
        return Blocks.NAME_OF_STATION.getOption() == block.getOption()
                && Blocks.NAME_OF_STATION.getSuboption() == block.getSuboption()
                && block.getValueLength() > 0;
    }

    public void setNameOfStation(ValueBlock block, String name) throws BlockException {
        setString(block, name);
    }

    public String getNameOfStation(ValueBlock block) throws BlockException {
        return getString(block);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.NAME_OF_STATION.getOption());
        block.setSuboption(Blocks.NAME_OF_STATION.getSuboption());
    }

}
