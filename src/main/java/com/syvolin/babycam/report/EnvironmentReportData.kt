package com.syvolin.babycam.report

/**
 * The humidity and temperature readings of a day, each at timestamp (s). exist is false for the
 * slots the report screen fills in where no reading was taken.
 */
class EnvironmentReportData {
    var humidityData: List<HumidityData>? = null
    var temperatureData: List<TemperatureData>? = null

    class HumidityData(var humidity: Int, var timestamp: Long, var exist: Boolean)

    class TemperatureData(var temperature: Int, var timestamp: Long, var exist: Boolean)
}
