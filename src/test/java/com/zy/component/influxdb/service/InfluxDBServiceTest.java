/*
 * Boots Spring, starts the stub server, writes two points through InfluxDBService and checks that
 * the query returns both in the order they were written.
 */
package com.zy.component.influxdb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import stubs.InfluxDB3Stub;

@SpringBootTest
class InfluxDBServiceTest {

    @Autowired
    private InfluxDBService influxDBService;

    @Test
    void writtenPointsComeBackFromTheQuery() {
        // Runs before the writes so that the server is up to receive them, and each new stub
        // starts with no stored points.
        InfluxDB3Stub.main(null);
        influxDBService.writeData("temperature", Map.of("location", "London"), Map.of("value", 30.01));
        influxDBService.writeData("temperature", Map.of("location", "Paris"), Map.of("value", 25.5));
        // Expects each row as a map from column name to value.
        assertEquals("[{location=London, value=30.01}, {location=Paris, value=25.5}]",
                String.valueOf(influxDBService.queryData("SELECT location, value FROM temperature")));
    }
}
