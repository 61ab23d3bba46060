/*
 * Plain data holder for one boiler status snapshot. Every field is a public string, so
 * SharedHelper can store and restore it through Gson and Util.getOutSms can read the voltage
 * condition directly. toString joins the fields into one semicolon-separated line.
 */
package com.fenvarel.myboiler.model;

public class Boiler {
    public String boilerCondition;
    public String constKontrolCondition;
    public String constSignalCondition;
    public String constTCondition;
    public String constVoltCondition;
    public String davlenieCondition;
    public String infoCondition;
    public String nasosCondition;
    public String ohranaCondition;
    public String tInfoNotifCondition;
    public String tVodaNowCondition;
    public String tVodaRangeCondition;
    public String tVozdNowCondition;
    public String tVozdRangeCondition;
    public String termostatRangeCondition;
    public String tstatCondition;
    public String updatedTime;

    @Override
    public String toString() {
        // The order here differs from the declaration order, and string concatenation prints any
        // unset field as the text null instead of failing.
        return "volt " + constVoltCondition +
                "; kotel " + boilerCondition +
                "; nasos " + nasosCondition +
                "; tstat " + tstatCondition +
                "; termostat " + termostatRangeCondition +
                "; tvozdNow " + tVozdNowCondition +
                "; tvozdRange " + tVozdRangeCondition +
                "; tvodaNow " + tVodaNowCondition +
                "; tvoda " + tVodaRangeCondition +
                "; tinfo " + tInfoNotifCondition +
                "; info " + infoCondition +
                "; ohrana " + ohranaCondition +
                "; davlenie " + davlenieCondition +
                "; constT " + constTCondition +
                ";  constKontrol " + constKontrolCondition +
                "; constSignal " + constSignalCondition +
                "; time " + updatedTime;
    }
}
