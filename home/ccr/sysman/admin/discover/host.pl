# Discovers the collector's own host: host.pl <CCR home> <host name>
use strict;
my $host = $ARGV[1];
$host =~ s/&/&amp;/g;
$host =~ s/"/&quot;/g;
$host =~ s/</&lt;/g;
print "<Target TYPE=\"host\" NAME=\"$host\"/>\n";
