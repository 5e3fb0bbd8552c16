/*
 * Empty model class with no fields or methods of its own.
 */
package app.norlelor.model;

public class ResponseItem {
}
