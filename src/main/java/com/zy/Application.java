/*
 * Starts the Spring Boot application and provides one InfluxDB 3 client bean that other components
 * receive by injection.
 */
package com.zy;

import com.influxdb.v3.client.InfluxDBClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    @Bean
    public InfluxDBClient influxDBClient(@Value("${influxdb.url}") String url) {
        // Spring stops startup if the influxdb.url placeholder cannot be resolved.
        return InfluxDBClient.getInstance(url);
    }
}
