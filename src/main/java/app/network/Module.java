package app.network;

public interface Module {
}
