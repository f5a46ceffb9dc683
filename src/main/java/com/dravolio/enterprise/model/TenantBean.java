/*
 * An empty class with no fields or methods of its own.
 */
package com.dravolio.enterprise.model;

public class TenantBean{
}
