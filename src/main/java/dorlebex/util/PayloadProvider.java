package dorlebex.util;

public interface PayloadProvider<M> {
}
