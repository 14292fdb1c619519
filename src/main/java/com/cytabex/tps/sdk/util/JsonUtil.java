/*
 * Static wrappers around Jackson's ObjectMapper that turn objects into JSON text, read JSON from
 * strings, trees, files and streams, and convert between objects and trees. Each method builds a
 * new mapper with default settings, except the two IgnoreUnknown variants, which stop unknown JSON
 * fields from causing an error. Checked Jackson and I/O exceptions are rethrown as
 * RuntimeException carrying only the original message, so the cause's stack is not kept.
 * ImportUtil uses serialize to build its import request body.
 */
package com.cytabex.tps.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtil {

    public static String serialize(Object target) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Properties are found by Jackson's default rules, through public getters or fields; a
            // type it cannot write, such as one with no properties, fails and is rethrown.
            return mapper.writeValueAsString(target);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static <T> T deserialize(String input, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // With default settings a JSON field that has no matching property fails; for example,
            // {"a":1,"b":2} read into a type with only a throws.
            return mapper.readValue(input, type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * A TypeReference keeps generic element types, such as a List of some entity, that a plain
     * Class cannot express.
     */
    public static <T> T deserialize(String input, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(input, valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static JsonNode deserialize(String input) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readTree(input);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * TreeTraversingParser reads an already parsed tree directly, without writing it back to text
     * first.
     */
    public static <T> T deserialize(JsonNode node, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(new TreeTraversingParser(node), type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static <T> T deserialize(JsonNode node, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(new TreeTraversingParser(node), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static <T> T deserializeIgnoreUnknownProperties(JsonNode node, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        // With this switch off, the {"a":1,"b":2} example fills a and skips b instead of failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(new TreeTraversingParser(node), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static JsonNode convertValue(Object object) {
        ObjectMapper mapper = new ObjectMapper();
        // There is no try here because convertValue reports failure with the unchecked
        // IllegalArgumentException, which passes to the caller unchanged.
        return mapper.convertValue(object, JsonNode.class);
    }

    public static <T> T convertValue(Object object, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(object, valueTypeRef);
    }

    public static <T> T convertValue(Object object, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(object, tClass);
    }


    public static <T> T convertValueIgnoreUnknownProperties(Object object, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.convertValue(object, tClass);
    }

    public static <T> T deserialize(File file, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // A missing or unreadable file throws FileNotFoundException, an IOException, so it
            // also becomes a RuntimeException.
            return mapper.readValue(new FileInputStream(file), type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static <T> T deserialize(File file, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(new FileInputStream(file), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static <T> T deserialize(InputStream stream, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(stream, type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Like the other methods, a write failure is thrown as a RuntimeException.
     */
    public static void writeToFile(File file, Object object) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // writeValue creates the file or replaces its existing content.
            mapper.writeValue(file, object);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

}
