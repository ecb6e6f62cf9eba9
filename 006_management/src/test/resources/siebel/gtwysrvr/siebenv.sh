SIEBEL_ROOT=src/test/resources/siebel/gtwysrvr; export SIEBEL_ROOT
SIEBEL_GATEWAY=localhost:2320; export SIEBEL_GATEWAY
