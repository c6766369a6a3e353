package com.example.host;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A host application outside the library's package: only the auto-configuration brings the
 * library's beans in.
 */
@SpringBootApplication
public class HostApplication {
}
