// Stand-in for Sophisticated Core: a storage (its contents and settings) seen through one item stack.
package net.p3pp3rf1y.sophisticatedcore.api;

public interface IStorageWrapper {
}
