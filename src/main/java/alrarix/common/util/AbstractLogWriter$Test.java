package alrarix.common.util;

public class AbstractLogWriter$Test
{
    public static void main(String[] args) throws Exception
    {
    }

}
